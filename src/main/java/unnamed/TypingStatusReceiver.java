/*
 * Handles a typing event from the open contact. A non-empty body shows typing... and restarts the
 * typing timer. Any event from the contact marks the server reachable.
 */
package unnamed;

import android.os.Bundle;

import com.cynevia.im.activity.ChatActivity;

/**
 * Shows the typing status of the contact
 */
public class TypingStatusReceiver implements Runnable {

    final ChatActivity activity;
    final Bundle bundle;

    public TypingStatusReceiver(ChatActivity receiver, Bundle data) {
        activity = receiver;
        bundle = data;
    }

    @Override
    public void run() {

        if (bundle != null && bundle.getString("id").equals(ChatActivity.getContact(activity).getPhone())) {
            final String body = bundle.getString("body");
            // An empty body leaves the status text as it is.
            if (body.length() != 0) {
                ChatActivity.getStatusView(activity).setText("typing...");
                // The old timer is cancelled and replaced, so each typing event restarts the
                // countdown instead of adding another timer.
                ChatActivity.getTypingTimer(activity).cancel();
                ChatActivity.setTypingTimer(activity, ChatActivity.obtainTypingTimer(activity));
                ChatActivity.getTypingTimer(activity).start();
            }
            ChatActivity.setServerReachable(activity, true);
        }
    }
}
