/*
 * Implemented by the caller of RecyclerItemTouchListener, which passes the touched row view and
 * its adapter position. That position can be RecyclerView.NO_POSITION.
 */
package com.example.whtsainsatafacebbokdownloder.whtsapp.recycler;

import android.view.View;

/**
 * Taps and long presses on a row of a status grid, with the row's adapter position.
 */
public interface RecyclerClickListener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
