/*
 * Shows help pages in a ViewPager, each page an image with text. onCreateView inflates
 * fragment_home, finds the pager, fills the list of help items and attaches the inner adapter,
 * which reads that list. The adapter inflates one adapter_instagram_help view per page and hides
 * its details text. It returns the view itself as the page key, and isViewFromObject compares keys
 * by identity.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.insatgram.model.HelpItem;
import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;

public class HelpFragment extends Fragment {

    View rootView;
    ViewPager helpPager;

    /**
     * Filled in setupHelpItems before the adapter is attached. The adapter reads its size and
     * per-page content from this list, so it must be complete before the pager asks for pages.
     */
    ArrayList<HelpItem> helpItems;

    private void setupHelpItems() {
        helpItems = new ArrayList<>();
        // getActivity() is non-null here, because this only runs from onCreateView while the
        // fragment is attached.
        helpItems.add(new HelpItem().setIconResId(R.drawable.insta_info_1).setText(getActivity().getString(R.string.help1)));
        helpItems.add(new HelpItem().setIconResId(R.drawable.insta_info_2).setText(getActivity().getString(R.string.help2)));
        HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter();
        helpPager.setAdapter(helpPagerAdapter);
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindViews(View rootView) {
        helpPager = rootView.findViewById(R.id.rv_helps);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Keeps this fragment instance across configuration changes, so its fields outlive the
        // views that this method rebuilds.
        setRetainInstance(true);
        bindViews(rootView);
        // Must follow bindViews, because setupHelpItems sets the adapter on helpPager.
        setupHelpItems();
        return rootView;
    }


    public class HelpPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return helpItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.adapter_instagram_help, container, false);
            ((ImageView) view.findViewById(R.id.ivHelp)).setImageResource(helpItems.get(position).getIconResId());
            ((TextView) view.findViewById(R.id.tvHelp)).setText(helpItems.get(position).getText());
            view.findViewById(R.id.txthelpdetails).setVisibility(View.GONE);
            // The page view is added to the container here and returned as the key, so destroyItem
            // can cast the key back to View and remove it.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
