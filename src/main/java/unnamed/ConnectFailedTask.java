/*
 * Shows the connection-failed banner on the UI thread for a ConnectFailedThread. It clears the
 * connecting flag, sets the hint text, tints the record panel, schedules the banner to hide and
 * brings the message list back in front.
 */
package unnamed;

import android.graphics.Color;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

class ConnectFailedTask implements Runnable {

    final ConnectFailedThread thread;

    ConnectFailedTask(ConnectFailedThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ChatActivity.setConnecting(thread.activity, false);
        ChatActivity.getHintView(thread.activity).setText("Connection failed");
        thread.activity.findViewById(R.id.record_panel).setBackgroundColor(
                Color.parseColor("#55D17268"));
        ChatActivity.scheduleBannerHide(thread.activity);
        // This undoes ShowConnectingTask, which raised the record panel above the list.
        ChatActivity.getMessageList(thread.activity).bringToFront();
    }
}
