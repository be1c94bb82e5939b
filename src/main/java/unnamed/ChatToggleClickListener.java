/*
 * Handles a click on the chat header. It closes an open attachment menu, then opens either the
 * website, for a corporate chat, or the contact's profile.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ChatActivity;

public class ChatToggleClickListener implements View.OnClickListener {

    final ChatActivity activity;

    public ChatToggleClickListener(ChatActivity chat) {
        super();
        this.activity = chat;
    }

    @Override
    public void onClick(View v) {
        // The menu is closed before either screen is opened.
        if (!ChatActivity.isMenuHidden(activity)) {
            ChatActivity.hideAttachmentMenu(activity);
        }
        if (ChatActivity.isCorporateChat(activity)) {
            // Open the website
            ChatActivity.openWebsiteOf(activity);
        } else {
            // Open the profile of contact
            ChatActivity.openContactProfileOf(activity);
        }
    }
}
