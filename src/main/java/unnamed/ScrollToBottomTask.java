/*
 * Scrolls the chat list smoothly to its last message and moves focus back to the message input. It
 * does nothing when the adapter is empty.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.ChatActivity;

public class ScrollToBottomTask implements Runnable {

    final ChatActivity activity;

    public ScrollToBottomTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // With zero items the target index would be -1, so the scroll is skipped.
        if (ChatActivity.getMessageAdapter(activity).getItemCount() > 0) {
            // Scroll to bottom
            ChatActivity.getMessageList(activity).requestFocus(View.FOCUS_DOWN);
            // The last index is count minus one: with 12 items the target is 11.
            ChatActivity.getMessageList(activity).getLayoutManager().smoothScrollToPosition(ChatActivity.getMessageList(activity), null, ChatActivity.getMessageAdapter(activity).getItemCount() - 1);
            ChatActivity.getMessageInput(activity).requestFocus();
        }
    }
}
