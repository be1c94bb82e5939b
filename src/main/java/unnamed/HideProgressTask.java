/*
 * Hides the chat screen's record panel, which carries the connection banner. GONE also removes it
 * from the layout.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

public class HideProgressTask implements Runnable {

    final ChatActivity activity;

    public HideProgressTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.record_panel).setVisibility(View.GONE);
    }
}
