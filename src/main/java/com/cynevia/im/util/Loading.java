package com.cynevia.im.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time, shown while a request runs.
 */
public class Loading {

    private static ProgressDialog dialog;

    public static void show(Context context, boolean cancelable, String message) {
        cancel();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void cancel() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window it belonged to is gone
            }
        }
        dialog = null;
    }
}
