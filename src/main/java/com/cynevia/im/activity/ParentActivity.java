/*
 * Base activity for the app's screens. It sets the window background and, on API 21 and later, the
 * task description shown in the recents screen. It also tracks, in one static flag, whether any
 * subclass is in the foreground.
 */
package com.cynevia.im.activity;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

import com.cynevia.im.R;

public class ParentActivity extends AppCompatActivity {

    /**
     * Shared by every subclass: true from onResume until onPause. When one screen opens another,
     * the first pauses before the second resumes, so the flag ends true.
     */
    private static boolean visible;


    public static void activityResumed() {
        visible = true;
    }

    public static void activityPaused() {
        visible = false;
    }

    public static boolean isActivityVisible() {
        return visible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTaskDescription();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParentActivity.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParentActivity.activityPaused();
    }

    private void applyTaskDescription() {
        if (Build.VERSION.SDK_INT >= 21) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int color = typedValue.data;
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            // The task description has no label, the launcher icon and a fixed colour for the
            // recents screen.
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(null, icon, Color.parseColor("#1d9ad6"));
            setTaskDescription(description);
            icon.recycle();
        }
    }
}
