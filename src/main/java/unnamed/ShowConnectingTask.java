package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

class ShowConnectingTask implements Runnable {

    final ShowConnectingThread thread;

    ShowConnectingTask(ShowConnectingThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        // Shows the record panel above other views, in grey, with a "Connecting..." hint.
        thread.activity.findViewById(R.id.record_panel).setVisibility(View.VISIBLE);
        thread.activity.findViewById(R.id.record_panel).bringToFront();
        thread.activity.findViewById(R.id.record_panel).setBackgroundColor(
                thread.activity.getResources().getColor(R.color.grey_300));
        // This flag stays set until ConnectedTask or ConnectFailedTask clears it.
        ChatActivity.setConnecting(thread.activity, true);
        ChatActivity.getHintView(thread.activity).setText("Connecting...");
    }
}
