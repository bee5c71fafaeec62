/*
 * A modal dialog with no title, showing a progress bar and a message from the
 * dialog_instagram_download_progress layout. The constructor inflates the layout and looks up both
 * views. setProgress and setMessage then update those views and return the dialog, so calls can be
 * chained.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobiapps.statusdavetogallery.R;

import java.util.Objects;

public class DownloadProgressDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;

    public DownloadProgressDialog(Context context) {
        super(context);
        // This must come before setContentView, because Android rejects window feature requests
        // made after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so only the layout's own background shows.
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_instagram_download_progress);
        this.progressBar = this.findViewById(R.id.pgBar);
        this.messageView = this.findViewById(R.id.tvMessage);
        // Neither the back key nor a touch outside closes it, so the caller has to dismiss it.
        this.setCancelable(false);
    }

    public DownloadProgressDialog setProgress(int progress) {
        // ProgressBar clamps the value to its range, so out-of-range numbers show as empty or
        // full.
        this.progressBar.setProgress(progress);
        return this;
    }

    public DownloadProgressDialog setMessage(String message) {
        this.messageView.setText(message);
        return this;
    }

}
