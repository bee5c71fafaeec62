/*
 * RecyclerView that swaps visibility with a separate empty view based on the adapter's item count;
 * setAdapter registers an observer and runs it once, and later data-set changes run it again.
 */
package com.example.whtsainsatafacebbokdownloder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
    // Shows the empty view instead of the list while the adapter has no items.
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter adapter = EmptyRecyclerView.this.getAdapter();
            // Nothing happens until both an adapter and an empty view exist; setEmptyView doesn't
            // refresh, so the swap waits for the next setAdapter or data-set change.
            if (adapter != null && EmptyRecyclerView.this.emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    // Exactly one of the list and the empty view is shown.
                    EmptyRecyclerView.this.emptyView.setVisibility(View.VISIBLE);
                    EmptyRecyclerView.this.setVisibility(View.GONE);
                    return;
                }
                EmptyRecyclerView.this.emptyView.setVisibility(View.GONE);
                EmptyRecyclerView.this.setVisibility(View.VISIBLE);
            }
        }
    };
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public EmptyRecyclerView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Only onChanged is overridden, so notifyDataSetChanged toggles the views but
            // item-range notifications such as notifyItemInserted do not.
            adapter.registerAdapterDataObserver(this.emptyObserver);
        }
        // Runs at once so visibility matches the new adapter's current count.
        this.emptyObserver.onChanged();
    }

    public void setEmptyView(View view) {
        this.emptyView = view;
    }
}
