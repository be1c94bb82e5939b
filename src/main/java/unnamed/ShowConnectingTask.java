/*
 * Shows the connecting banner on the UI thread. It makes the record panel visible and in front,
 * tints it grey, sets the connecting flag and sets the hint text.
 */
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
        thread.activity.findViewById(R.id.record_panel).setVisibility(View.VISIBLE);
        // This puts the panel above the message list; ConnectedTask and ConnectFailedTask later
        // bring the list back in front.
        thread.activity.findViewById(R.id.record_panel).bringToFront();
        thread.activity.findViewById(R.id.record_panel).setBackgroundColor(
                thread.activity.getResources().getColor(R.color.grey_300));
        // A banner hide still pending from an earlier connection is cancelled.
        ChatActivity.setConnecting(thread.activity, true);
        ChatActivity.getHintView(thread.activity).setText("Connecting...");
    }
}
