/*
 * Works through two holders instead of fixed objects: adapterHolder gives the grid adapter and
 * fragmentHolder the tab fragment, and each action tests their runtime class among three types.
 * Selected rows are the keys of the adapter's SparseBooleanArray, mapped to SavedStatus through
 * items, so items must follow the adapter's order. Share ends the mode without a refresh, while
 * save and delete end it and then refresh the tab. onDestroyActionMode clears the selection,
 * resets isAllSelected and tells the fragment to drop its mode.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.recycler;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.example.whtsainsatafacebbokdownloder.facebook.MediaScanNotifier;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ImageAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.SavedVideoAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.ValueHolder;
import com.example.whtsainsatafacebbokdownloder.whtsapp.adapter.WhatsappImageAdapter;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappSaved;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.FragmentWhtsappVideo;
import com.example.whtsainsatafacebbokdownloder.whtsapp.fragments.WhtsappImageFragment;
import com.example.whtsainsatafacebbokdownloder.whtsapp.model.SavedStatus;
import com.example.whtsainsatafacebbokdownloder.whtsapp.permission.PermissionUtils;
import com.example.whtsainsatafacebbokdownloder.whtsapp.storage.FileCopier;
import com.mobiapps.statusdavetogallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The multi-select action mode of the Photo, Video and Saved tabs: select all, share, save
 * (Photo and Video) and delete (Saved). Ending the mode clears the selection.
 */
public class WaToolbarActionModeCallback implements ActionMode.Callback {
    private final Activity activity;
    /**
     * Read with getValue on every use instead of once in the constructor.
     */
    private final ValueHolder<?> adapterHolder;
    /**
     * Indexed by the selected adapter positions; a position past its end makes get throw.
     */
    private final ArrayList<SavedStatus> items;
    /**
     * A different ValueHolder class from the adapter one, which is why the full name is needed.
     * Its value decides the visible menu items and which fragment is refreshed.
     */
    private final com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<?> fragmentHolder;

    public WaToolbarActionModeCallback(Activity activity, ValueHolder<?> adapterHolder, ArrayList<SavedStatus> items,
                                       com.example.whtsainsatafacebbokdownloder.whtsapp.storage.ValueHolder<?> fragmentHolder) {
        this.activity = activity;
        this.adapterHolder = adapterHolder;
        this.items = items;
        this.fragmentHolder = fragmentHolder;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true is what lets the action mode start.
        mode.getMenuInflater().inflate(R.menu.menu_wa_action_mode, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The Saved tab shows delete instead of save; any other fragment, or null, shows save.
        boolean saved = fragmentHolder.getValue() instanceof FragmentWhtsappSaved;
        menu.findItem(R.id.action_save).setVisible(!saved);
        menu.findItem(R.id.action_delete).setVisible(saved);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Read before the action runs, so the same fragment is refreshed afterwards.
        Object fragment = fragmentHolder.getValue();
        int id = item.getItemId();
        if (id == R.id.action_select_all) {
            // The fragment reads isAllSelected to pick select-all or clear, so it flips afterwards.
            boolean allSelected = isAllSelected();
            if (fragment instanceof WhtsappImageFragment) {
                ((WhtsappImageFragment) fragment).onAllListItemSelected();
            } else if (fragment instanceof FragmentWhtsappVideo) {
                ((FragmentWhtsappVideo) fragment).onAllListItemSelected();
            } else if (fragment instanceof FragmentWhtsappSaved) {
                ((FragmentWhtsappSaved) fragment).onAllListItemSelected(item);
            }
            setAllSelected(!allSelected);
            return true;
        }
        // Rows come in ascending position order, not tap order: tapping 5 and then 2 gives items 2
        // and 5.
        ArrayList<SavedStatus> selected = getSelected();
        if (id == R.id.action_share) {
            ArrayList<String> paths = new ArrayList<>();
            for (SavedStatus status : selected) {
                // Share uses getUrl of each status, while delete below uses getPath.
                paths.add(status.getUrl());
            }
            PermissionUtils.shareFiles((AppCompatActivity) activity, paths);
            // Share returns before the refresh block, so the tab is not reloaded after sharing.
            mode.finish();
            return true;
        }
        if (id == R.id.action_save) {
            for (SavedStatus status : selected) {
                FileCopier.copyAndScan(new File(status.getUrl()));
            }
        } else if (id == R.id.action_delete) {
            for (SavedStatus status : selected) {
                File file = new File(status.getPath());
                // Each path gets a MediaScanNotifier right after its delete call.
                file.delete();
                new MediaScanNotifier(activity, file);
            }
        } else {
            // An unhandled id returns false, so the mode stays open.
            return false;
        }
        // Save and delete both end the mode and then refresh the current fragment; a fragment of
        // any other type is left alone.
        mode.finish();
        if (fragment instanceof WhtsappImageFragment) {
            ((WhtsappImageFragment) fragment).refresh();
        } else if (fragment instanceof FragmentWhtsappVideo) {
            ((FragmentWhtsappVideo) fragment).refresh();
        } else if (fragment instanceof FragmentWhtsappSaved) {
            ((FragmentWhtsappSaved) fragment).refresh();
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Object adapter = adapterHolder.getValue();
        // Any other adapter type, or null, keeps its selection.
        if (adapter instanceof ImageAdapter) {
            ((ImageAdapter) adapter).clearSelection();
        } else if (adapter instanceof WhatsappImageAdapter) {
            ((WhatsappImageAdapter) adapter).clearSelection();
        } else if (adapter instanceof SavedVideoAdapter) {
            ((SavedVideoAdapter) adapter).clearSelection();
        }
        // Reset so that a new action mode starts from the not-all-selected state that select-all
        // reads.
        setAllSelected(false);
        Object fragment = fragmentHolder.getValue();
        if (fragment instanceof WhtsappImageFragment) {
            ((WhtsappImageFragment) fragment).setNullToActionMode();
        } else if (fragment instanceof FragmentWhtsappVideo) {
            ((FragmentWhtsappVideo) fragment).setNullToActionMode();
        } else if (fragment instanceof FragmentWhtsappSaved) {
            ((FragmentWhtsappSaved) fragment).setNullToActionMode();
        }
    }

    private ArrayList<SavedStatus> getSelected() {
        Object adapter = adapterHolder.getValue();
        SparseBooleanArray positions;
        // The adapter must be one of the three types: anything else reaches the SavedVideoAdapter
        // cast and throws.
        if (adapter instanceof ImageAdapter) {
            positions = ((ImageAdapter) adapter).getSelectedItems();
        } else if (adapter instanceof WhatsappImageAdapter) {
            positions = ((WhatsappImageAdapter) adapter).getSelectedItems();
        } else {
            positions = ((SavedVideoAdapter) adapter).getSelectedItems();
        }
        ArrayList<SavedStatus> selected = new ArrayList<>();
        for (int i = 0; i < positions.size(); i++) {
            // keyAt gives the adapter position, so positions 0 and 3 select items 0 and 3.
            selected.add(items.get(positions.keyAt(i)));
        }
        return selected;
    }

    private boolean isAllSelected() {
        Object fragment = fragmentHolder.getValue();
        if (fragment instanceof WhtsappImageFragment) {
            return ((WhtsappImageFragment) fragment).isAllSelected;
        } else if (fragment instanceof FragmentWhtsappVideo) {
            return ((FragmentWhtsappVideo) fragment).isAllSelected;
        }
        // Any other fragment, or null, counts as not all selected.
        return fragment instanceof FragmentWhtsappSaved && ((FragmentWhtsappSaved) fragment).isAllSelected;
    }

    private void setAllSelected(boolean allSelected) {
        Object fragment = fragmentHolder.getValue();
        // Nothing is set when the fragment is none of the three types.
        if (fragment instanceof WhtsappImageFragment) {
            ((WhtsappImageFragment) fragment).isAllSelected = allSelected;
        } else if (fragment instanceof FragmentWhtsappVideo) {
            ((FragmentWhtsappVideo) fragment).isAllSelected = allSelected;
        } else if (fragment instanceof FragmentWhtsappSaved) {
            ((FragmentWhtsappSaved) fragment).isAllSelected = allSelected;
        }
    }
}
