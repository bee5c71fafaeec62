package com.example.whtsainsatafacebbokdownloder.insatgram.dialogs;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {
    /**
     * Protected, so only subclasses construct it; passes on the subclass's Context.
     */
    protected BaseDialog(Context context) {
        super(context);
    }
}
