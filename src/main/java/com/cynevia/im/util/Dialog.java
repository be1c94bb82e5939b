/*
 * Keeps a single alert dialog in a static field so that a new message replaces the one on screen.
 * It also opens RateUs as the mode-info screen.
 */
package com.cynevia.im.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Alert dialogs: one message dialog at a time, and the mode-info screen (RateUs in mode-change use).
 */
public class Dialog {

    private static AlertDialog dialog;

    public static void NetworkFailure(Context context, String title, String message) {
        // Dismisses any earlier dialog first, so two network-failure alerts never stack.
        finish();
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Starts the RateUs activity and leaves the alert dialog field untouched.
     */
    public static void ModeChange(Activity activity, String message) {
        Intent intent = new Intent(activity, RateUs.class);
        intent.putExtra("modechange", true);
        intent.putExtra("msg", message);
        activity.startActivity(intent);
    }

    /**
     * Can be called when no dialog exists. It clears the field even if the dialog was already
     * hidden.
     */
    public static void finish() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }
}
