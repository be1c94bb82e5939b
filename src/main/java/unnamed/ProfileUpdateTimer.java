package unnamed;

import android.content.Intent;
import android.os.CountDownTimer;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.service.UpdateProfileService;
import com.cynevia.im.util.ConnectionDetector;

/**
 * Countdown that acts only when it ends; ticks are ignored.
 */
public class ProfileUpdateTimer extends CountDownTimer {

    final ChatActivity activity;

    public ProfileUpdateTimer(ChatActivity chat, long startTime, long interval) {
        super(startTime, interval);
        this.activity = chat;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onFinish() {
        // With no internet connection the update is skipped, not retried. Otherwise
        // UpdateProfileService receives the open contact under the param_user key.
        if (ConnectionDetector.isConnectingToInternet(MainApplication.getAppContext())) {
            Intent in = new Intent(MainApplication.getAppContext(), UpdateProfileService.class);
            in.putExtra(MainApplication.getAppContext().getString(R.string.param_user), ChatActivity.getContact(activity));
            activity.startService(in);
        }
    }
}
