/*
 * Lists video status files from WhatsApp's hidden statuses folder in a three-column grid, flags
 * entries that already exist on disk, and lets the user open a player or multi-select items under
 * a toolbar action mode. onCreateView binds the views, then init sets up ads and the grid and
 * calls populateRecyclerView. That method runs getStatus, then checkAvailableOffline, then wraps
 * the shared list in a new adapter. refresh reruns this path on resume, from the menu, when the
 * page becomes visible and when the player returns. Selection state lives in the adapter, while
 * the static mActionMode holds the one contextual bar open for this class.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.fragments;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ValueHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.WhatsappImageAdapter;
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

public class FragmentWhtsappVideo extends Fragment {
    /**
     * Static, so every instance of this class shares one action mode, and sibling fragments reach
     * it by class name in setUserVisibleHint.
     */
    public static ActionMode mActionMode;
    private WhatsappImageAdapter adapterWhtsappVideo;
    private Button buttonOpenWhatsApp;
    private FragmentActivity factivity;
    private LinearLayout lltLoader;
    private LinearLayout lltNovideo;
    private AdView mAdView;
    private FragmentWhtsappVideo mInstance;
    private ProgressBar pBar;
    private RecyclerView rvView;
    private View view;
    private InterstitialAd waInterstitialAd;
    private SwipeRefreshLayout waSwipeRefreshLayout;
    /**
     * The same list object is handed to the adapter, to the action mode callback and to the
     * player's static videoList, so changes to it are seen by all three.
     */
    public ArrayList<SavedStatus> waImageModelArrayList = new ArrayList<>();
    /**
     * Read but not changed in this file; onAllListItemSelected uses it to choose between selecting
     * every row and clearing the selection.
     */
    public boolean isAllSelected = false;
    /**
     * Index of the first visible grid cell, saved on every scroll and restored after the reload in
     * setUserVisibleHint.
     */
    long currentVisiblePosition = 0;

    private void addListener() {
        rvView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The cast holds because init always installs a GridLayoutManager before any
                // scrolling can occur.
                currentVisiblePosition = ((GridLayoutManager) rvView.getLayoutManager()).findFirstVisibleItemPosition();
            }

        });

        waSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe refresh is disabled in init, so this listener fires only if the layout is
                // enabled again.
                refresh();
            }
        });


        buttonOpenWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appInstalledOrNot("com.whatsapp")) {
                    Intent LaunchIntent = factivity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    factivity.startActivity(LaunchIntent);
                } else {
                    Toast.makeText(factivity, R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the assignment proves the package exists, and the exception path returns false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = factivity.getPackageManager();
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return appInstalled;
    }

    /**
     * Must run before init and addListener, which both use these fields.
     */
    private void bindView(View view) {
        waSwipeRefreshLayout = view.findViewById(R.id.waSwipeRefreshLayout);
        rvView = view.findViewById(R.id.rvView);
        pBar = view.findViewById(R.id.pgBar);
        lltNovideo = view.findViewById(R.id.lltNoVideo);
        lltLoader = view.findViewById(R.id.lltLoader);
        buttonOpenWhatsApp = view.findViewById(R.id.buttonOpenWhatsApp);
        mAdView = view.findViewById(R.id.mAdView);
    }

    private void checkAvailableOffline() {
        // Creates the folder on first use; mkdirs also creates any missing parent folders.
        File f = new File(Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver");
        if (!f.exists()) {
            f.mkdirs();
        }
        for (int i = 0; i < waImageModelArrayList.size(); i++) {
            Log.e("TagOfflineManage", waImageModelArrayList.get(i).getPath());
            // An item is flagged as saved when a file exists at its getPath(). Items are never
            // unflagged here, because the list is rebuilt from new SavedStatus objects on each
            // load.
            if (new File(waImageModelArrayList.get(i).getPath()).exists())
                waImageModelArrayList.get(i).setSaved(true);
        }
    }

    private void implementRecyclerViewClickListeners() {
        rvView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), rvView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, final int position) {

                Log.e("view Id", "" + view.getId());
                // While a contextual bar is open, a tap toggles the row's selection instead of
                // playing it.
                if (mActionMode != null) {
                    onListItemSelect(position);
                } else {

                    String path = adapterWhtsappVideo.getItem(position).getUrl();
                    try {
                        Intent intent;
                        // The player receives the whole list through a static field, plus the
                        // tapped item's url ("pos") and index ("position"), so it can page from
                        // the tapped clip.
                        WhtsappVideoPlayerActivity.videoList = waImageModelArrayList;
                        intent = new Intent(getActivity(), WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", path);
                        intent.putExtra("position", position);
                        // Request code 101 is the one onActivityResult checks before reloading the
                        // list.
                        startActivityForResult(intent, 101);
                    } catch (Throwable tw) {
                        try {
                            throw new NoClassDefFoundError(tw.getMessage());
                        } catch (Throwable tw2) {
                            throw new NoClassDefFoundError(tw2.getMessage());
                        }
                    }

                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // An open mode is kept, so onListItemSelect updates it or finishes it when the
                // toggle empties the selection.
                onListItemSelect(position);
            }
        }));
    }

    private void init() {
        // Cached first, because the ad setup, the layout manager and the adapter below all need a
        // context.
        factivity = getActivity();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);

        MobileAds.initialize(factivity, getString(R.string.admob_app_id));
        waInterstitialAd = new InterstitialAd(factivity);
        waInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        waInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInstance = this;
        // Three spans and 25 px of spacing, with edges included; the column arithmetic is traced
        // in GridSpacingItemDecoration.
        rvView.addItemDecoration(new GridSpacingItemDecoration(3, (25), true));
        rvView.setItemAnimator(new DefaultItemAnimator());
        rvView.setHasFixedSize(true);
        // The layout manager must be set before populateRecyclerView attaches the adapter, and the
        // scroll listener casts to this type.
        rvView.setLayoutManager(new GridLayoutManager(factivity, 3));


        try {

            // Creates adapterWhtsappVideo. refresh calls methods on it, so this must run before
            // any refresh path can fire.
            populateRecyclerView();

            AdView adView = new AdView(factivity);

            adView.setAdSize(AdSize.BANNER);

            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");


            AdRequest adRequest = new AdRequest.Builder()

                    .build();

            mAdView.loadAd(adRequest);


            waSwipeRefreshLayout.setEnabled(false);

            waSwipeRefreshLayout.setColorSchemeResources(R.color.wa_colorPrimary, R.color.wa_colorPrimary, R.color.wa_colorPrimaryDark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getStatus() {
        // listFiles returns null when the folder is missing or unreadable, and both branches below
        // handle that case.
        File[] listFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/").listFiles();


        // An empty-state view and the open-WhatsApp button show when the folder is empty; the
        // check after the loop shows them again when files exist but none are videos.
        if (listFile != null && listFile.length > 0) {
            lltNovideo.setVisibility(View.GONE);
            buttonOpenWhatsApp.setVisibility(View.GONE);
        } else {
            lltNovideo.setVisibility(View.VISIBLE);
            buttonOpenWhatsApp.setVisibility(View.VISIBLE);
        }

        if (listFile != null) {

            if (listFile.length >= 1) {
                // LASTMODIFIED_REVERSE from Apache Commons IO sorts newest first, so the grid
                // lists the latest statuses at the top.
                Arrays.sort(listFile, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }
            for (File file : listFile) {
                // The match ignores case, so "CLIP.MP4" is kept and "photo.jpg" is skipped.
                // Animated ".gif" files count as videos here.
                if (file.getName().toLowerCase().endsWith(".mp4")
                        || file.getName().toLowerCase().endsWith(".mkv")
                        || file.getName().toLowerCase().endsWith(".mov")
                        || file.getName().toLowerCase().endsWith(".gif")
                        || file.getName().toLowerCase().endsWith(".3gp")
                        || file.getName().toLowerCase().endsWith(".avi")
                        || file.getName().toLowerCase().endsWith(".flv")) {
                    SavedStatus newFile = new SavedStatus(file.getAbsolutePath());
                    // Appends to the existing list; nothing in this method clears it first.
                    waImageModelArrayList.add(newFile);
                }

            }

        }

        // Example: a folder holding only .jpg files hides the empty view at the first check, adds
        // nothing, and shows it again here.
        if (waImageModelArrayList == null || waImageModelArrayList.size() <= 0) {
            lltNovideo.setVisibility(View.VISIBLE);
            buttonOpenWhatsApp.setVisibility(View.VISIBLE);
        }
    }

    public InterstitialAd getWaInterstitialAd() {
        return waInterstitialAd;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 (the player's) with a non-null result triggers a reload; both OK
        // and cancel are treated the same.
        if (requestCode == 101 && null != data) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                refresh();
            }
        }
    }

    public void onAllListItemSelected() {
        if (!isAllSelected) {
            // Selects every index from 0 up to the list size through the adapter. isAllSelected is
            // not updated in this method.
            for (int i = 0; i < waImageModelArrayList.size(); i++) {
                if (!isAllSelected) adapterWhtsappVideo.selectItem(i, true);
            }
        } else {
            Log.e("isAllSelected", ">>>>" + isAllSelected);
            adapterWhtsappVideo.clearSelection();
        }
        // The same start or finish rule as in onListItemSelect, applied after a bulk select or a
        // clear.
        boolean hasCheckedItems = adapterWhtsappVideo.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new WaToolbarActionModeCallback(
                            getActivity(), new ValueHolder<WhatsappImageAdapter>(adapterWhtsappVideo), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<FragmentWhtsappVideo>(mInstance)));
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            // Cleared so the next selection starts a fresh action mode rather than reusing a
            // finished one.
            mActionMode = null;
        }

        // Rebinds every row so the selection highlight matches the adapter after a bulk change.
        adapterWhtsappVideo.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_status, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the same layout id as the image screen; the ids bound in bindView come from it.
        view = inflater.inflate(
                R.layout.fragment_whtsapp_image, container, false);
        bindView(view);
        init();
        addListener();
        return view;
    }

    public void onListItemSelect(int position) {
        // Selecting an already selected row unselects it, so the count below can fall to zero.
        adapterWhtsappVideo.toggleSelection(position);// Here we trying to select the row

        boolean hasCheckedItems = adapterWhtsappVideo.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new WaToolbarActionModeCallback(
                            getActivity(), new ValueHolder<WhatsappImageAdapter>(adapterWhtsappVideo), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<FragmentWhtsappVideo>(mInstance)));
        } else if (!hasCheckedItems && mActionMode != null) {
            // there no selected items, finish the actionMode
            mActionMode.finish();
            mActionMode = null;
        }

        // Example: after three toggles that select three rows, the title reads "3 " followed by
        // the selected string resource.
        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(adapterWhtsappVideo.getSelectedCount() + " " + getString(R.string.selected));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_whtsapp: {
                // Same launch-or-toast logic as the button in addListener.
                if (appInstalledOrNot("com.whatsapp")) {
                    Intent LaunchIntent = factivity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    factivity.startActivity(LaunchIntent);
                } else {
                    Toast.makeText(factivity, R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.action_refresh:
                refresh();
                Toast.makeText(factivity, R.string.refresh_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        // The superclass result is returned for handled items too, so the menu click is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Reloads every time the fragment resumes, which also picks up statuses that arrived
            // while the screen was hidden.
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void populateRecyclerView() {
        getStatus();
        checkAvailableOffline();
        adapterWhtsappVideo = new WhatsappImageAdapter(factivity, waImageModelArrayList, FragmentWhtsappVideo.this);

        lltLoader.setVisibility(View.GONE);
        rvView.setAdapter(adapterWhtsappVideo);
        adapterWhtsappVideo.notifyDataSetChanged();
        pBar.setVisibility(View.GONE);

    }

    public void refresh() {
        // The open bar is closed before the data is replaced, so its selection does not outlive
        // the rows it refers to.
        if (mActionMode != null) {
            mActionMode.finish();

        }
        adapterWhtsappVideo.updateItems(new ArrayList<>());
        // Rebuilds a new adapter over the shared list rather than updating the old one in place.
        populateRecyclerView();
        // Stops the swipe spinner in every refresh path, including calls that did not start from a
        // swipe.
        waSwipeRefreshLayout.setRefreshing(false);
    }

    public void setNullToActionMode() {
        // Drops the static reference without calling finish on it.
        if (mActionMode != null)
            mActionMode = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs as the page becomes visible, so bars left open by the image, saved or video
        // fragment are closed before this list reloads.
        if (isVisibleToUser) {
            if (WhtsappImageFragment.mActionMode != null) {
                WhtsappImageFragment.mActionMode.finish();
                WhtsappImageFragment.mActionMode = null;
            }
            if (FragmentWhtsappSaved.mActionMode != null) {
                FragmentWhtsappSaved.mActionMode.finish();
                FragmentWhtsappSaved.mActionMode = null;
            }
            if (FragmentWhtsappVideo.mActionMode != null) {
                FragmentWhtsappVideo.mActionMode.finish();
                FragmentWhtsappVideo.mActionMode = null;
            }

            try {
                refresh();

                // Restores the scroll position saved by the scroll listener, because rebuilding
                // the adapter resets it.
                rvView.scrollToPosition((int) currentVisiblePosition);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Spaces items evenly in a grid by giving each cell a share of the gap based on its column.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Example with 3 spans: position 4 is in column 4 % 3 = 1, the middle column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 25 and 3 spans, and integer division, columns 0, 1 and 2 get left
                // 25, 17, 9 and right 8, 16, 25. So each inner gap is 8+17 or 16+9, both 25, and
                // both outer edges are 25.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets top spacing; each later row gets its gap from the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, columns 0, 1 and 2 get left 0, 8, 16 and right 17, 9, 0. The
                // inner gaps still total 25 and the outer edges stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row but the first gets top spacing, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
