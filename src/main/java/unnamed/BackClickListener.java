/*
 * Click handler that forwards any tap on its view to the chat activity's onBackPressed, the same
 * path the system back key takes.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ChatActivity;

public class BackClickListener implements View.OnClickListener {
    final ChatActivity activity;
    public BackClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
