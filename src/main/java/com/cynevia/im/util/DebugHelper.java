package com.cynevia.im.util;

import android.util.Log;

/**
 * Records exceptions that the app catches and goes on from.
 */
public class DebugHelper {

    public static void trackException(Exception e) {
        Log.e("DebugHelper", "caught", e);
    }
}
