/*
 * Keeps one shared instance that always points at the most recently passed activity. It sends a
 * system request only for the permissions that are still denied.
 */
package com.cynevia.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions that are not granted yet. The answer reaches the activity's
 * onRequestPermissionsResult with the request code given here.
 */
public class PermissionsManager {

    private static PermissionsManager instance;
    private Activity activity;

    private PermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionsManager getInstance(Activity activity) {
        if (instance == null)
            instance = new PermissionsManager(activity);
        // The activity is replaced on every call, so requests and their results go to the latest
        // caller and not to the first one.
        instance.activity = activity;
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void getPermissionifNotAvailble(String permission, int requestCode) {
        getPermissionifNotAvailble(new String[]{permission}, requestCode);
    }

    /**
     * If every permission is already granted, nothing is requested and onRequestPermissionsResult
     * never runs. For example, asking for {CAMERA, RECORD_AUDIO} with CAMERA granted requests only
     * RECORD_AUDIO.
     */
    public void getPermissionifNotAvailble(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
            if (!hasPermission(activity, permission))
                missing.add(permission);
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }
}
