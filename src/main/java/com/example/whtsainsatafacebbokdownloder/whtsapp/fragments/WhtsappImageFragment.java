/*
 * Lists the image statuses found in the external-storage WhatsApp .Statuses folder as a
 * three-column grid, newest first, and shows an empty state with a button that launches WhatsApp
 * when none are found. populateRecyclerView fills waImageModelArrayList through getStatus, marks
 * saved items through checkAvailableOffline, then builds a new adapter into the static
 * adapterWhtsappImage. refresh empties the adapter and repeats that build, and it runs on resume,
 * on becoming visible, from the refresh menu item and after request 1 returns. Selection toggles
 * go through the adapter and are mirrored in the static mActionMode, which starts when the count
 * rises above zero and ends when it falls to zero. init also loads an interstitial ad and a banner
 * ad.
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

import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ImageAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ValueHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.activity.WhtsappVideoPlayerActivity;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.RecyclerClickListener;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.RecyclerItemTouchListener;
import com.example.whtsainsatafacebbokdownloder.whtsapp.recycler.WaToolbarActionModeCallback;
import com.example.whtsainsatafacebbokdownloder.whtsapp.storage.FileCopier;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class WhtsappImageFragment extends Fragment {
    private View view ;
    private RecyclerView rvView;
    private LinearLayout lltNoVideo,lltLoader;
    private ProgressBar pBar;
    private Button buttonOpenWhatsApp;
    private FragmentActivity factivity;
    /**
     * Backing list for the grid; the same instance goes to the adapter and to each action mode
     * callback, so changes through any of them show in all.
     */
    private ArrayList<SavedStatus> waImageModelArrayList = new ArrayList<>();
    private WhtsappImageFragment waImgInstance;
    private SwipeRefreshLayout waSwipeRefreshLayout;
    /**
     * Static and replaced on every populateRecyclerView call, so holders of an older reference no
     * longer see the grid's adapter.
     */
    public static ImageAdapter adapterWhtsappImage;
    private InterstitialAd mInterstitialAd;
    private AdView waAdView;

    public boolean isAllSelected = false;
    /**
     * Static and shared with the other pages' code; null means no selection mode is open.
     */
    public static ActionMode mActionMode;
    /**
     * First visible grid position, kept up to date by the scroll listener and restored in
     * setUserVisibleHint.
     */
    long currentVisiblePosition = 0;
    public boolean longclick = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindView must run before init, because init configures rvView and fills it through
        // populateRecyclerView.
        view  = inflater.inflate(R.layout.fragment_whtsapp_image, container, false);
        bindView(view);
        init();
        addListener();
        return view;
    }

    private void addListener() {
        rvView.setOnScrollChangeListener( new  View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Keeps the first visible position so setUserVisibleHint can scroll back to
                // it.
                currentVisiblePosition = ((GridLayoutManager) rvView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });

        waSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });

        buttonOpenWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same launch-or-toast logic also serves the action_whtsapp menu item.
                if(appInstalledOrNot("com.whatsapp")){
                    Intent intent = factivity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                    factivity.startActivity(intent);
                }else{
                    Toast.makeText(factivity, R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * how the false result is reached.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = factivity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    private void bindView(View view) {
        waSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.waSwipeRefreshLayout);
        rvView = (RecyclerView) view.findViewById(R.id.rvView);
        pBar=(ProgressBar)view.findViewById(R.id.pgBar);
        lltNoVideo= (LinearLayout) view.findViewById(R.id.lltNoVideo);
        lltLoader= (LinearLayout) view.findViewById(R.id.lltLoader);
        buttonOpenWhatsApp= (Button) view.findViewById(R.id.buttonOpenWhatsApp);
        waAdView = (AdView) view.findViewById(R.id.mAdView);
    }
    /**
     * Creates the save folder if needed, then sets the saved flag on each item whose getPath file
     * exists; it must run after getStatus has filled the list.
     */
    private void checkAvailableOffline(){
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/All Status Downloader/Status Saver");
        if (!dir.exists()) dir.mkdirs();
        for(int i=0;i<waImageModelArrayList.size();i++){
            Log.e("TagOfflineManage",waImageModelArrayList.get(i).getPath());
            File file = new File(waImageModelArrayList.get(i).getPath());
            boolean fileExits = file.exists();
            if(fileExits){
                waImageModelArrayList.get(i).setSaved(true);
            }
        }
    }
    private void implementRecyclerViewClickListeners() {
        rvView.addOnItemTouchListener(new RecyclerItemTouchListener(getActivity(), rvView, new RecyclerClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Log.e("view Id",""+view.getId());
                if (WhtsappImageFragment.mActionMode != null) {
                    onListItemSelect(position);
                } else {
                    String path = adapterWhtsappImage.getItem(position).getUrl();
                    try{
                        WhtsappVideoPlayerActivity.videoList = waImageModelArrayList;
                        Intent intent = new Intent(getActivity(), WhtsappVideoPlayerActivity.class);
                        intent.putExtra("pos", path);
                        intent.putExtra("position", position);
                        startActivityForResult(intent,1);
                    } catch(Throwable throwable){
                        throw new NoClassDefFoundError(throwable.getMessage());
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
    /**
     * factivity is taken from getActivity here, so every later use of it depends on init having
     * run in onCreateView.
     */
    private void init(){
        factivity=getActivity();
        new FileCopier(factivity);
        setHasOptionsMenu(true);
        MobileAds.initialize(factivity, getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(factivity);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        waImgInstance = this;
        rvView.setItemAnimator(new DefaultItemAnimator());
        rvView.setHasFixedSize(true);
        // With 3 columns and spacing 25, the decoration gives each cell 25 px of gap between
        // columns and along the outer edges; see getItemOffsets for the arithmetic.
        rvView.addItemDecoration(new GridSpacingItemDecoration(3, 25, true));
        rvView.setLayoutManager(new GridLayoutManager(factivity, 3));
        try
        {
            populateRecyclerView();
            AdView mAdView = new AdView(factivity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            waAdView.loadAd(adRequest);
            // The swipe gesture is turned off, so refresh is reached through the menu, onResume,
            // setUserVisibleHint or onActivityResult rather than by pulling.
            waSwipeRefreshLayout.setEnabled(false);
            waSwipeRefreshLayout.setColorSchemeResources(R.color.wa_colorPrimary,
                    R.color.wa_colorPrimary, R.color.wa_colorPrimaryDark);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Appends to waImageModelArrayList without clearing it, so the list is emptied elsewhere
     * before a rebuild.
     */
    public void getStatus(){

        File targetDirector = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/WhatsApp/Media/.Statuses/").toString());

        File[] allStatusFiles = targetDirector.listFiles();
        // listFiles returns null for a missing or unreadable folder; that case and an empty folder
        // both show the empty state.
        if (allStatusFiles != null && allStatusFiles.length > 0) {
            lltNoVideo.setVisibility(View.GONE);
            buttonOpenWhatsApp.setVisibility(View.GONE);
            if (allStatusFiles != null && allStatusFiles.length >= 1) {
                // LASTMODIFIED_REVERSE orders newest first, so the grid shows the latest statuses
                // at the top.
                Arrays.sort(allStatusFiles, org.apache.commons.io.comparator.LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            }
            if (allStatusFiles != null) {
                for (File file : allStatusFiles) {
                    // The suffix test is case sensitive, so a name ending in .JPG is left out;
                    // videos and other files in the folder are skipped here.
                    if ((file.getName().endsWith(".jpg") ||file.getName().endsWith(".jpeg")||file.getName().endsWith(".png")))
                    {
                        SavedStatus  item = new SavedStatus(file.getAbsolutePath());
                        waImageModelArrayList.add(item);
                    }
                }
            }
            // Even with files present, the empty state returns when no image matched the suffix
            // test.
            if (waImageModelArrayList != null && waImageModelArrayList.size() > 0) {

            } else {
                lltNoVideo.setVisibility(View.VISIBLE);
                buttonOpenWhatsApp.setVisibility(View.VISIBLE);
            }
        } else {
            lltNoVideo.setVisibility(View.VISIBLE);
            buttonOpenWhatsApp.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void

    onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_status, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_whtsapp) {
            if(appInstalledOrNot("com.whatsapp")){
                Intent intent = factivity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                factivity.startActivity(intent);
            }else{
                Toast.makeText(factivity, R.string.whatsapp_na, Toast.LENGTH_SHORT).show();
            }
        }
        // The refresh toast is shown right after refresh returns, whatever the new list holds.
        if (id == R.id.action_refresh) {
            refresh();
            Toast.makeText(factivity,R.string.refresh_success,Toast.LENGTH_SHORT).show();

        }

        // Both handled items still fall through to the superclass and return its result.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Toggles one item; the first selection opens a mode with a callback holding the adapter, the
     * list and this fragment, and clearing the last one finishes and nulls it. For example,
     * tapping an item with none selected opens the mode titled with a count of 1.
     */
    public void onListItemSelect(int position) {
        adapterWhtsappImage.toggleSelection(position);
        boolean hasCheckedItems = adapterWhtsappImage.getSelectedCount() > 0;
        if (hasCheckedItems && WhtsappImageFragment.mActionMode == null)
        {
            ActionMode actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new ValueHolder<>(adapterWhtsappImage), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<>(waImgInstance)));
            WhtsappImageFragment.mActionMode = actionMode;
        }else if (!hasCheckedItems && WhtsappImageFragment.mActionMode != null) {
            WhtsappImageFragment.mActionMode.finish();
            WhtsappImageFragment.mActionMode = null;
        }
        if (WhtsappImageFragment.mActionMode != null) {
            WhtsappImageFragment.mActionMode.setTitle(adapterWhtsappImage.getSelectedCount() +" "+ getString(R.string.selected));
        }
    }

    /**
     * When isAllSelected is false, every index in the list is set selected; otherwise the
     * selection is cleared. The mode is then opened or finished on the same count rule as
     * onListItemSelect, but its title is not updated here.
     */
    public void onAllListItemSelected() {
        if(!isAllSelected){
            for(int i=0;i<waImageModelArrayList.size();i++){
                if(!isAllSelected) {
                    adapterWhtsappImage.setItemSelected(i, true);

                }
            }
        }else{
            adapterWhtsappImage.clearSelection();

        }
        boolean hasCheckedItems = adapterWhtsappImage.getSelectedCount() > 0;
        if (hasCheckedItems && WhtsappImageFragment.mActionMode == null) {
            ActionMode actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new WaToolbarActionModeCallback(getActivity(), new ValueHolder<>(adapterWhtsappImage), waImageModelArrayList, new com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<>(waImgInstance)));
            WhtsappImageFragment.mActionMode = actionMode;
        } else if (!hasCheckedItems && WhtsappImageFragment.mActionMode != null) {
            WhtsappImageFragment.mActionMode.finish();
            WhtsappImageFragment.mActionMode = null;
        }
        // A full rebind is used because many rows can change state at once.
        adapterWhtsappImage.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the code used when a grid item starts the player activity.
        if (requestCode == 1) {
            if (data != null) {
                // Both results refresh, but only when the result carries an Intent.
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    refresh();
                }

            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        try{
            // The try keeps an exception from refresh out of the lifecycle callback.
            refresh();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each call builds a new ImageAdapter over the same list and hides the loader and progress bar
     * once the list is filled.
     */
    public void populateRecyclerView(){
        getStatus();
        checkAvailableOffline();
        adapterWhtsappImage = new ImageAdapter(factivity, waImageModelArrayList,this);
        lltLoader.setVisibility(View.GONE);
        rvView.setAdapter(adapterWhtsappImage);
        adapterWhtsappImage.notifyDataSetChanged();
        pBar.setVisibility(View.GONE);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The three fragments share static modes. Becoming visible finishes each and nulls it,
        // so no other page's mode stays set.
        if(isVisibleToUser) {
            if(FragmentWhtsappVideo.mActionMode !=null){
                FragmentWhtsappVideo.mActionMode.finish();
                FragmentWhtsappVideo.mActionMode = null;
            }
            if(FragmentWhtsappSaved.mActionMode != null){
                FragmentWhtsappSaved.mActionMode.finish();
                FragmentWhtsappSaved.mActionMode = null;
            }
            if(WhtsappImageFragment.mActionMode !=null){
                WhtsappImageFragment.mActionMode.finish();
                WhtsappImageFragment.mActionMode = null;
            }
            // refresh runs before the scroll so the restored position applies to the rebuilt list;
            // the try catches failures such as when this runs before the views are bound.
            try {
                refresh();
                Log.e("TagScrollPos","pos : "+currentVisiblePosition);
                rvView.scrollToPosition((int)currentVisiblePosition);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Splits spacing between neighbouring cells so each gap between columns sums to the full
     * spacing value.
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
            // Integer division is used, so offsets are rounded down.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With spanCount 3 and spacing 25, columns 0, 1 and 2 get left 25, 17, 9 and right 8,
            // 16, 25; the gaps are 8+17 and 16+9, each 25. Only the first row gets a top inset,
            // and every row gets a bottom one.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * Depends on adapterWhtsappImage having been built by populateRecyclerView. Any open selection
     * mode is finished before the list is rebuilt, and the swipe spinner is stopped at the end.
     */
    public void refresh(){
        if(WhtsappImageFragment.mActionMode != null) WhtsappImageFragment.mActionMode.finish();
        adapterWhtsappImage.replaceItems(new ArrayList<SavedStatus>());
        populateRecyclerView();
        waSwipeRefreshLayout.setRefreshing(false);
    }
    /**
     * Clears the shared reference without calling finish, so the next selection in
     * onListItemSelect starts a new mode.
     */
    public void setNullToActionMode(){
        if(WhtsappImageFragment.mActionMode != null) WhtsappImageFragment.mActionMode = null;
    }
    /**
     * Returns the interstitial that init created and began loading once.
     */
    public InterstitialAd getmInterstitialAd(){
        return mInterstitialAd;
    }
}
