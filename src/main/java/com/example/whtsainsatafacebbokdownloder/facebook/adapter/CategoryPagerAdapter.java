/*
 * Feeds a view pager from two parallel lists, titles and fragments, which addFragment fills
 * together. The page count comes from the titles, and each page's fragment and title are read at
 * the same index. instantiateItem records each created fragment's tag by page position.
 * getItemPosition reports every page as changed, so the pager rebuilds its pages on each data
 * change. createTabView inflates a custom tab view that shows one title.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    /**
     * Filled by instantiateItem with each created fragment's tag, keyed by page position.
     */
    private Map<Integer, String> tagMap;
    private ArrayList<String> titles = new ArrayList<>();
    private Activity activity;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;


    public CategoryPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        fragmentManager = fm;
        tagMap = new HashMap<>();
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records, by position, the tag of the object the superclass returns when it is a Fragment.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            tagMap.put(position, tag);
        }
        return obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Both lists must grow together: getCount uses titles.size() while getItem indexes fragments,
     * so a position present in only one list would throw.
     */
    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    public View createTabView(final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.wallpaper_category_items, null);
        TextView tv = view.findViewById(R.id.tvThemeName);
        tv.setText(titles.get(position));
        return view;
    }

    /**
     * This method is used to refresh view pager
     *
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes notifyDataSetChanged discard all existing
        // pages and recreate them, instead of keeping them in place.
        return POSITION_NONE;
    }
}
