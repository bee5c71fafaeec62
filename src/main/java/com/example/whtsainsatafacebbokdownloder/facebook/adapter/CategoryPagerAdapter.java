package com.example.whtsainsatafacebbokdownloder.facebook.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.d_2;
import androidx.fragment.app.i;
import androidx.fragment.app.m;

import com.mobiapps.statusdavetogallery.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * addFragment appends titles and fragments together, so index i in both lists refers to the same
 * page. The page count follows titles.
 */
public class CategoryPagerAdapter extends m {

    private Map<Integer, String> tagMap;
    private ArrayList<String> titles = new ArrayList<>();
    private Activity activity;
    private ArrayList<d_2> fragments = new ArrayList<>();
    private i fragmentManager;


    public CategoryPagerAdapter(i fm, Activity activity) {
        super(fm);
        fragmentManager = fm;
        tagMap = new HashMap<>();
        this.activity = activity;
    }

    @Override
    public d_2 a(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Records, by position, the tag of the object the superclass returns when it is a d_2.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof d_2) {
            d_2 f = (d_2) obj;
            String tag = f.getTag();
            tagMap.put(position, tag);
        }
        return obj;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(String title, d_2 fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    public View createTabView(final int position) {
        // Inflated with a null parent, so the root's layout params from the XML are not applied.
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
        // Returning POSITION_NONE for every item makes the pager drop and re-create all pages on
        // each notifyDataSetChanged.
        return POSITION_NONE;
    }
}
