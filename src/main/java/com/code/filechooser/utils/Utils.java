package com.code.filechooser.utils;

import android.content.Context;

/**
 * Small helpers of the file chooser.
 */
public class Utils {

    /**
     * Side of a square grid cell in pixels: a third of the screen width (the grid has 3 columns).
     */
    public static int calculateCellDimension(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * "clip.mp4" gives "clip"; a name without extension, or starting with its only dot, is kept.
     */
    public static String removeExtension(String name) {
        if (name == null)
            return null;
        int dot = name.lastIndexOf('.');
        int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return dot > separator + 1 ? name.substring(0, dot) : name;
    }
}
