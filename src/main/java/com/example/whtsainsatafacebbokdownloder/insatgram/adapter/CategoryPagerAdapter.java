/*
 * Supplies a ViewPager with fragments and titles held in two parallel lists, which addFragment
 * fills in order before the pager reads them, so getCount, getItem and getPageTitle all index the
 * same position. createCategoryView builds a custom tab view from the title at a position.
 * getItemPosition and instantiateItem shape how pages are rebuilt and record the tag of each
 * fragment the pager creates.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.adapter;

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
    private FragmentManager fragmentManager;
    /**
     * Kept in step with fragments: index n of each list belongs to the same page, and getCount
     * uses this list's size.
     */
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Filled by instantiateItem with the tag of the fragment placed at each position.
     */
    private Map<Integer, String> tags;
    private Activity activity;

    public CategoryPagerAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.tags = new HashMap();
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void addFragment(String title, Fragment fragment) {
        this.titles.add(title);
        this.fragments.add(fragment);
    }

    /**
     * The tab view is inflated with no parent; the caller places it in the tab, and pos must be
     * below getCount.
     */
    public View createCategoryView(int pos) {
        View tabView = LayoutInflater.from(this.activity).inflate(R.layout.wallpaper_category_items, null);
        ((TextView) tabView.findViewById(R.id.tvThemeName)).setText(this.titles.get(pos));
        return tabView;
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public int getItemPosition(Object obj) {
        // Returning POSITION_NONE makes the pager treat every page as changed, so
        // notifyDataSetChanged re-creates all pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass reuses a fragment already added under this position's tag or adds
        // getItem's result, and the tag is recorded either way.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            this.tags.put(position, ((Fragment) item).getTag());
        }
        return item;
    }
}
