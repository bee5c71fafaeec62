/*
 * Feeds a ViewPager with fragments and titles added in order through addFragment, where the index
 * in those two parallel lists is the page position. getItemPosition always returns POSITION_NONE,
 * so every notifyDataSetChanged makes the pager rebuild its pages. As each page is created,
 * instantiateItem records that fragment's tag by position.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.adapter;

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

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;
    private FragmentManager fragmentManager;
    /**
     * Filled only by instantiateItem. The entry for a position is overwritten each time that page
     * is instantiated again.
     */
    private Map<Integer, String> fragmentTags;
    private Activity activity;

    public TabPagerAdapter(FragmentManager fm, Activity activity) {
        super(fm);
        this.titles = new ArrayList();
        this.fragments = new ArrayList();
        this.fragmentManager = fm;
        this.fragmentTags = new HashMap();
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * A title and a fragment are always added together, which keeps both lists the same length;
     * getCount reads only titles.
     */
    public void addFragment(String title, Fragment fragment) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    public View createTabView(int position) {
        // Inflated with a null parent, so layout params on the XML root are not applied.
        View view = LayoutInflater.from(this.activity).inflate(R.layout.wallpaper_category_items, null);
        ((TextView) view.findViewById(R.id.tvThemeName)).setText(this.titles.get(position));
        return view;
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            this.fragmentTags.put(Integer.valueOf(position), ((Fragment) obj).getTag());
        }
        return obj;
    }
}
