/*
 * Click handler for the chat screen that closes the attachment menu when it is open and otherwise
 * does nothing.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ChatActivity;

public class ChatInitClickListener implements View.OnClickListener {

    final ChatActivity activity;

    public ChatInitClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Checking first means a click on an already hidden menu never calls hideAttachmentMenu.
        if (!ChatActivity.isMenuHidden(activity)) {
            ChatActivity.hideAttachmentMenu(activity);
        }
    }
}
