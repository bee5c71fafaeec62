/*
 * Shows the statuses saved under the All Status Downloader/Status Saver folder of external storage
 * as a three-column grid, or a pager of four help pages when that folder exists but is empty.
 * onCreateView binds the views, then init builds the help pager, scans the folder through
 * populateRecyclerView and getStatus into the static list, wraps that list in a new adapter and
 * loads the banner and interstitial ads. A tap opens WhtsappVideoPlayerActivity over the same
 * static list, and when the player returns the folder is scanned again. A long press starts a
 * multi-select action mode whose handle is kept in a static field, and setUserVisibleHint finishes
 * it along with the sibling tabs' modes. refresh ends any selection and rescans.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.whtsainsatafacebbokdownloder.insatgram.model.HelpItem;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.HelpAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.SavedVideoAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ValueHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.RecyclerClickListener;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.RecyclerItemTouchListener;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.WaToolbarActionModeCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FragmentWhtsappSaved extends Fragment {

    /**
     * Static, so it outlives this instance; populateRecyclerView replaces it with a new adapter on
     * every scan, and the click and selection handlers read it from here.
     */
    public static SavedVideoAdapter adapterWhtsappSaved;
    /**
     * Handle of the open selection toolbar, null when there is none; static, like the sibling
     * fragments' fields of the same name that setUserVisibleHint finishes.
     */
    public static ActionMode mActionMode;
    /**
     * Files found by the last getStatus call, newest first; the same list reference is handed to
     * the adapter, the player activity and the action mode callback.
     */
    public static ArrayList<SavedStatus> waImageModelArrayList = new ArrayList();
    HelpAdapter adapterWhtsappHelps;
    ArrayList<HelpItem> helpItems;
    LinearLayout llsave;
    private AdView mAdView;
    /**
     * Set to this in init and passed to the action mode callback inside a ValueHolder.
     */
    private FragmentWhtsappSaved mInstance;
    /**
     * Loaded in init but not shown in this class; getmInterstitialAd exposes it.
     */
    private InterstitialAd mInterstitialAd;
    private ProgressBar pBar;
    private View rootView;
    private RecyclerView rvView;
    ViewPager rv_helps;
    private SwipeRefreshLayout waSwipeRefreshLayout;
    /**
     * Decides in onAllListItemSelected whether every item is selected or the selection is cleared;
     * this class only reads it.
     */
    public boolean isAllSelected = false;

    /**
     * Wires the pull gesture to refresh; init disables the layout, so the gesture does nothing
     * unless the layout is enabled again.
     */
    private void addListener() {
        this.waSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentWhtsappSaved.this.refresh();
            }
        });
    }

    /**
     * Used by onOptionsItemSelected before it launches the package, so a missing app shows a toast
     * instead of an error.
     */
    private boolean appInstalledOrNot(String packageName) {
        boolean installed = true;
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // The app counts as installed whenever the lookup does not throw
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Must run before init, which uses every view looked up here; the ids belong to the
     * fragment_whtsapp_video layout.
     */
    private void bindView(View view) {
        this.waSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.waSwipeRefreshLayout);
        this.rvView = (RecyclerView) view.findViewById(R.id.rvView);
        this.pBar = (ProgressBar) view.findViewById(R.id.pgBar);
        this.mAdView = (AdView) view.findViewById(R.id.mAdView);
        this.rv_helps = (ViewPager) view.findViewById(R.id.rv_helps);
        this.llsave = (LinearLayout) view.findViewById(R.id.llsave);
    }

    /**
     * Fills the four help pages shown while the saved folder is empty, then attaches the pager
     * adapter.
     */
    private void helpdata() {
        this.helpItems = new ArrayList<>();
        this.helpItems.add(new HelpItem()
                .setIconResId(R.drawable.wp_info_1)
                .setText(getString(R.string.whtsapp_help1)));
        this.helpItems.add(new HelpItem()
                .setIconResId(R.drawable.wp_info_2)
                .setText(getString(R.string.whtsapp_help2)));
        this.helpItems.add(new HelpItem()
                .setIconResId(R.drawable.wp_info_3)
                .setText(getString(R.string.whtsapp_help3)));
        this.helpItems.add(new HelpItem()
                .setIconResId(R.drawable.wp_info_4)
                .setText(getString(R.string.whtsapp_help4)));
        this.rv_helps.setAdapter(new CustomAdapter());
    }

    /**
     * Taps and long presses on the grid are routed here; both go through onListItemSelect once a
     * selection is under way.
     */
    private void implementRecyclerViewClickListeners() {
        this.rvView.addOnItemTouchListener(
                new RecyclerItemTouchListener(getActivity(), this.rvView, new RecyclerClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // While an action mode is active, a tap toggles selection instead of opening the item
                        if (FragmentWhtsappSaved.mActionMode != null) {
                            FragmentWhtsappSaved.this.onListItemSelect(position);
                            return;
                        }
                        // The tapped item's url goes in the pos extra and its index in position,
                        // and the player gets the whole static list, so that index refers into it.
                        String url = FragmentWhtsappSaved.adapterWhtsappSaved.getItem(position).getUrl();
                        try {
                            WhtsappVideoPlayerActivity.videoList = FragmentWhtsappSaved.waImageModelArrayList;
                            Intent intent = new Intent(FragmentWhtsappSaved.this.getActivity(), WhtsappVideoPlayerActivity.class);
                            intent.putExtra("pos", url);
                            intent.putExtra("position", position);
                            // Request code 101 makes onActivityResult rescan the folder when the
                            // player returns, whatever its result.
                            FragmentWhtsappSaved.this.startActivityForResult(intent, 101);
                        } catch (Throwable throwable) {
                            // Any throwable from building or starting the intent is rethrown as
                            // NoClassDefFoundError carrying its message.
                            throw new NoClassDefFoundError(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                        // onListItemSelect keeps an open action mode, and finishes it when the
                        // toggle empties the selection.
                        view.setSelected(true);
                        FragmentWhtsappSaved.this.onListItemSelect(position);
                    }
                })
        );
    }

    private void init() {
        setHasOptionsMenu(true);
        // The help pager's adapter reads helpItems in getCount, so the list is filled before the
        // adapter is attached.
        helpdata();
        this.mInstance = this;

        // Three columns with 25 px gaps, outer edges included; GridSpacingItemDecoration shows how
        // each gap is split between neighbours.
        this.rvView.setHasFixedSize(true);
        this.rvView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        this.rvView.addItemDecoration(new GridSpacingItemDecoration(3, 25, true));
        this.rvView.setItemAnimator(new DefaultItemAnimator());


        // An exception from the scan or from ad setup is printed, and the steps after it in this
        // block, the refresh layout setup among them, are skipped.
        try {
            populateRecyclerView();
            // The Mobile Ads SDK is started with the app id from resources before any ad is
            // requested.
            MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));

            this.mInterstitialAd = new InterstitialAd(getActivity());
            this.mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
            AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Loads the banner that bindView found in the layout.
            this.mAdView.loadAd(new AdRequest.Builder().build());

            // Turns off the pull gesture, so refresh runs only when it is called from code.
            this.waSwipeRefreshLayout.setEnabled(false);
            this.waSwipeRefreshLayout.setColorSchemeResources(R.color.wa_colorPrimary, R.color.wa_colorPrimary, R.color.wa_colorPrimaryDark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the static list from the saved folder and switches between the saved grid and the
     * help pager.
     */
    public void getStatus() {
        // The shared static list is emptied first, so each call lists every saved file once.
        waImageModelArrayList.clear();
        // listFiles returns null when the folder is missing or unreadable, and an empty array when
        // it has no entries.
        File[] listFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All Status Downloader/Status Saver/").listFiles();
        // Only an existing but empty folder shows the help pager; a null listing falls through
        // with the saved area visible and the list left empty.
        if (listFiles != null && listFiles.length <= 0) {
            this.llsave.setVisibility(View.GONE);
            this.rv_helps.setVisibility(View.VISIBLE);
            return;
        }
        this.llsave.setVisibility(View.VISIBLE);
        this.rv_helps.setVisibility(View.GONE);
        if (!(listFiles == null || listFiles.length < 1)) {
            // Newest first by last-modified time, so index 0 is the most recent save.
            Arrays.sort(listFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }
        if (listFiles != null) {
            for (File file : listFiles) {
                SavedStatus savedStatus = new SavedStatus(file.getAbsolutePath());
                // Video files are flagged, everything else is treated as an image
                if (file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".mkv") || file.getName().toLowerCase().endsWith(".mov") || file.getName().toLowerCase().endsWith(".gif") || file.getName().toLowerCase().endsWith(".3gp") || file.getName().toLowerCase().endsWith(".avi") || file.getName().toLowerCase().endsWith(".flv")) {
                    savedStatus.setVideo(true);
                } else {
                    savedStatus.setVideo(false);
                }
                waImageModelArrayList.add(savedStatus);
            }
        }
    }

    public InterstitialAd getmInterstitialAd() {
        return this.mInterstitialAd;
    }

    /**
     * A return from the player (101) always rescans; for request 1 it rescans only when data came
     * back with either OK or CANCELED.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            refresh();
        }
        if (requestCode == 1) {
            if (intent != null) {
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    refresh();
                }
            }
        }
    }

    /**
     * Selects every index when isAllSelected is false, otherwise clears the selection, then opens
     * or closes the action mode as onListItemSelect does, but leaves its title unchanged.
     */
    @SuppressLint({"ResourceType"})
    public void onAllListItemSelected(MenuItem menuItem) {
        if (!this.isAllSelected) {
            for (int i = 0; i < waImageModelArrayList.size(); i++) {
                if (!this.isAllSelected) {
                    adapterWhtsappSaved.selectItem(i, true);
                }
            }
        } else {
            adapterWhtsappSaved.clearSelection();
        }
        // The count is read after the loop, so an empty list gives 0 and closes any open mode.
        boolean hasSelection = adapterWhtsappSaved.getSelectedCount() > 0;
        if (hasSelection && mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new ValueHolder<>(adapterWhtsappSaved), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<>(this.mInstance)));
        } else if (!hasSelection) {
            ActionMode actionMode = mActionMode;
            if (actionMode != null) {
                actionMode.finish();
                mActionMode = null;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The items of menu_saved are handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_saved, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The views are bound before init and the listener is added after it, because both use the
        // fields bindView sets.
        this.rootView = layoutInflater.inflate(R.layout.fragment_whtsapp_video, viewGroup, false);
        bindView(this.rootView);
        init();
        addListener();
        return this.rootView;
    }

    /**
     * For example, a long press on item 4 with nothing selected toggles it on, so the count
     * becomes 1, a new action mode starts and its title reads 1 followed by the selected string; a
     * second toggle drops the count to 0, finishes the mode and clears the field.
     */
    public void onListItemSelect(int position) {
        adapterWhtsappSaved.toggleSelection(position);
        boolean hasSelection = adapterWhtsappSaved.getSelectedCount() > 0;
        if (hasSelection && mActionMode == null) {
            // The callback gets the current adapter, the static list and this fragment, each
            // adapter and fragment wrapped in a ValueHolder.
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new ValueHolder<>(adapterWhtsappSaved), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<>(this.mInstance)));
        } else if (!hasSelection) {
            ActionMode actionMode = mActionMode;
            if (actionMode != null) {
                actionMode.finish();
                mActionMode = null;
            }
        }
        // The title is set after the mode may have been started or finished above, so it shows the
        // count only while a mode is open.
        ActionMode currentActionMode = mActionMode;
        if (currentActionMode != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(adapterWhtsappSaved.getSelectedCount());
            sb.append(" ");
            sb.append(getString(R.string.selected));
            currentActionMode.setTitle(sb.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Opens the package named below through its launch intent when it is installed, otherwise
        // shows a toast; the result of super is returned for every item.
        if (menuItem.getItemId() == R.id.action_whtsapp) {
            if (appInstalledOrNot("com.whatsapp")) {
                getActivity().startActivity(getActivity().getPackageManager().getLaunchIntentForPackage("com.whatsapp"));
            } else {
                Toast.makeText(getActivity(), R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Each call builds a new adapter over the rescanned static list, replaces the static field and
     * hides the progress bar.
     */
    public void populateRecyclerView() {
        getStatus();
        adapterWhtsappSaved = new SavedVideoAdapter(getActivity(), waImageModelArrayList, this);
        this.rvView.setAdapter(adapterWhtsappSaved);
        adapterWhtsappSaved.notifyDataSetChanged();
        this.pBar.setVisibility(View.GONE);
    }

    /**
     * Finishes any open selection, empties the current adapter, then rescans and rebuilds;
     * adapterWhtsappSaved must already exist, which setUserVisibleHint checks before calling.
     */
    public void refresh() {
        Log.e("TagRefresh", "call");
        ActionMode actionMode = mActionMode;
        if (actionMode != null) {
            actionMode.finish();
        }
        // The old adapter is emptied before populateRecyclerView refills the shared list it was
        // built on.
        adapterWhtsappSaved.updateItems(new ArrayList<>());
        populateRecyclerView();
        this.waSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Drops the static handle without finishing the mode.
     */
    public void setNullToActionMode() {
        if (mActionMode != null) {
            mActionMode = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // ViewPager can call this before onCreateView, so refresh runs only once the adapter
        // exists and this fragment's views are bound. The static action modes of the sibling
        // tabs are reset so that their selections do not carry into this tab.
        if (isVisibleToUser) {
            SavedVideoAdapter savedVideoAdapter = adapterWhtsappSaved;
            if (savedVideoAdapter != null && this.rvView != null) {
                refresh();
            }
            ActionMode videoActionMode = FragmentWhtsappVideo.mActionMode;
            if (videoActionMode != null) {
                videoActionMode.finish();
                FragmentWhtsappVideo.mActionMode = null;
            }
            ActionMode imageActionMode = WhtsappImageFragment.mActionMode;
            if (imageActionMode != null) {
                imageActionMode.finish();
                WhtsappImageFragment.mActionMode = null;
            }
            // This tab's own mode is finished last and its field cleared, after any refresh above
            // has rebuilt the list.
            ActionMode savedActionMode = mActionMode;
            if (savedActionMode != null) {
                savedActionMode.finish();
                mActionMode = null;
            }
        }
    }

    /**
     * Builds the help pages on demand from helpItems; instantiateItem returns the inflated view
     * itself, so isViewFromObject compares by identity and destroyItem can cast the key back to
     * View.
     */
    public class CustomAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return FragmentWhtsappSaved.this.helpItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = FragmentWhtsappSaved.this.getLayoutInflater().inflate(R.layout.adapter_instagram_help, container, false);
            ((ImageView) page.findViewById(R.id.ivHelp)).setImageResource(FragmentWhtsappSaved.this.helpItems.get(position).getIconResId());
            ((TextView) page.findViewById(R.id.tvHelp)).setText(FragmentWhtsappSaved.this.helpItems.get(position).getText());
            // The layout's details line is hidden on every page built here.
            page.findViewById(R.id.txthelpdetails).setVisibility(View.GONE);
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Splits a fixed gap between the columns of a grid so each column cell ends up the same width.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private boolean includeEdge;
        private int spacing;
        private int spanCount;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            // Adapter position modulo the span count gives the column, for example position 7 in
            // three columns is column 1.
            int column = childAdapterPosition % this.spanCount;
            if (this.includeEdge) {
                // With spacing 25 and 3 columns, integer division gives column 0 left 25 and right
                // 8, column 1 left 17 and right 16, column 2 left 9 and right 25, so each inner
                // gap sums to 25 and both outer edges get 25.
                rect.left = this.spacing - ((column * this.spacing) / this.spanCount);
                rect.right = ((column + 1) * this.spacing) / this.spanCount;
                // Only the first row gets a top gap; every item gets a bottom gap, so rows are 25
                // apart.
                if (childAdapterPosition < this.spanCount) {
                    rect.top = this.spacing;
                }
                rect.bottom = this.spacing;
                return;
            }
            // Without edges, column 0 gets left 0 and right 17, column 1 left 8 and right 9,
            // column 2 left 16 and right 0; inner gaps again sum to 25, and only rows after the
            // first get a top gap.
            rect.left = (column * this.spacing) / this.spanCount;
            rect.right = this.spacing - (((column + 1) * this.spacing) / this.spanCount);
            if (childAdapterPosition >= this.spanCount) {
                rect.top = this.spacing;
            }
        }
    }

    /**
     * Gives every item the same space left, right and below, and adds a top space to position 0
     * alone, so rows are one space apart rather than two.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
            rect.left = this.space;
            rect.right = this.space;
            rect.bottom = this.space;
            if (recyclerView.getChildAdapterPosition(view) == 0) {
                rect.top = this.space;
            }
        }
    }
}
