/*
 * A modal dialog with no title that shows the dialog_instagram_progress layout over a transparent
 * window background, so only the layout's own background is visible.
 */
package com.example.whtsainsatafacebbokdownloder.insatgram.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.mobiapps.statusdavetogallery.R;

import java.util.Objects;

public class MessageProgressDialog extends Dialog {
    private TextView messageView;

    public MessageProgressDialog(Context context) {
        super(context);
        // Has to run before setContentView; Android rejects feature requests made after content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_instagram_progress);
        this.messageView = this.findViewById(R.id.tvMessage);
        this.setCancelable(false);
    }

}
