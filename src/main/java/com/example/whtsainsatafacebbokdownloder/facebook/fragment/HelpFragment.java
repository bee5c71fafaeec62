/*
 * Shows a swipeable ViewPager of two help pages, each an icon and a text from resources.
 * onCreateView inflates the layout, binds the pager, then builds the item list and attaches an
 * inner adapter that reads that list. Binding must come first because initHelpItems sets the
 * adapter on helpPager. Each page is inflated from R.layout.adapter_instagram_help with its
 * details text hidden.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.insatgram.model.HelpItem;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    View rootView;
    ArrayList<HelpItem> helpItems;
    ViewPager helpPager;

    /**
     * Needs the fragment attached, since getActivity() supplies the strings, and helpPager already
     * bound.
     */
    private void initHelpItems() {
        helpItems = new ArrayList<>();
        helpItems.add(new HelpItem().setIconResId(R.drawable.fb_info_1).setText(getActivity().getString(R.string.fb_help1)));
        helpItems.add(new HelpItem().setIconResId(R.drawable.fb_info_2).setText(getActivity().getString(R.string.fb_help2)));
        HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter();
        helpPager.setAdapter(helpPagerAdapter);
    }

    private void bindViews(View view) {
        helpPager = view.findViewById(R.id.rv_helps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The fragment instance survives configuration changes, but onCreateView still runs again
        // and rebuilds the items and adapter.
        setRetainInstance(true);
        bindViews(rootView);
        initHelpItems();

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public class HelpPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the enclosing fragment's list, so the pager has two pages.
            return helpItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(
                    R.layout.adapter_instagram_help,
                    container,
                    false
            );
            ((ImageView) view.findViewById(R.id.ivHelp))
                    .setImageResource(helpItems.get(position).getIconResId());
            ((TextView) view.findViewById(R.id.tvHelp))
                    .setText(helpItems.get(position).getText());
            ((TextView) view.findViewById(R.id.txthelpdetails))
                    .setVisibility(View.GONE);
            // PagerAdapter requires instantiateItem to add its view to the container. The view
            // itself is returned as the page key, which is why isViewFromObject compares by
            // identity and destroyItem casts the key back to a View.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
