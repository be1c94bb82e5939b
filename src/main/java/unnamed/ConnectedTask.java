package unnamed;

import android.graphics.Color;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

class ConnectedTask implements Runnable {

    final ConnectedThread thread;

    ConnectedTask(ConnectedThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Tints the panel with a "Connected" hint. It then schedules the banner to hide and
        // brings the message list back above the panel.
        ChatActivity.setConnecting(thread.activity, false);
        ChatActivity.getHintView(thread.activity).setText("Connected");
        thread.activity.findViewById(R.id.record_panel).setBackgroundColor(
                Color.parseColor("#5578CA20"));
        ChatActivity.scheduleBannerHide(thread.activity);
        ChatActivity.getMessageList(thread.activity).bringToFront();
    }
}
