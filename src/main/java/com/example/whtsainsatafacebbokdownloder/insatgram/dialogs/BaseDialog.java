package com.example.whtsainsatafacebbokdownloder.insatgram.dialogs;

import android.app.Dialog;

public class BaseDialog extends Dialog {
    /**
     * Protected, so only subclasses construct it; passes null as the Context.
     */
    protected BaseDialog() {
        super(null);
    }
}
