/*
 * Bottom-sheet dialog offering to rate the app or to exit it. onCreateView inflates the layout,
 * fills the title and message from string resources and routes both buttons to the fragment's own
 * onClick. Rate opens this package's store page and then dismisses the sheet; Exit dismisses the
 * sheet and finishes the host activity.
 */
package com.example.whtsainsatafacebbokdownloder.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mobiapps.statusdavetogallery.R;

public class ExitBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private Button exitButton;
    private Button rateUsButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sheet is themed by bottomDialog.
        setStyle(STYLE_NORMAL, R.style.bottomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exit_bottom_sheet,
                container, false);

        bindViews(view);
        setClickListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Must run before setClickListeners, which uses the two buttons found here.
     */
    private void bindViews(View rootView) {

        rateUsButton = rootView.findViewById(R.id.btnRateus);
        exitButton = rootView.findViewById(R.id.btnExit);
        titleView = rootView.findViewById(R.id.tv_title);
        messageView = rootView.findViewById(R.id.tv_message);

        titleView.setText(getResources().getString(R.string.alert_title));
        messageView.setText(getResources().getString(R.string.alert_message));
    }

    private void setClickListeners() {
        rateUsButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Clicks from any view other than the two buttons fall through without action.
        switch (v.getId()) {

            case R.id.btnRateus:
                openPlayStore();
                dismiss();
                break;
            case R.id.btnExit:
                dismiss();
                getActivity().finish();
                break;
        }
    }

    private void openPlayStore() {
        // The market: scheme asks an installed store app to open the details page for this package
        // id.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market: URI; onClick still dismisses the
            // sheet afterwards.
            Toast.makeText(getActivity(), " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }



}
