package unnamed;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;

/**
 * Sets the status of a message to whatever its new status is, provided the
 * message already exists in the messageList.
 * Also calls the adapter's 'notifyDataSetChanged();'
 */
public class MessageStatusUpdater extends Thread {

    final ChatActivity activity;
    final String chatId;
    final int status;
    int position;

    public MessageStatusUpdater(ChatActivity activity, String messageId, int newStatus) {
        super();
        this.activity = activity;
        this.chatId = messageId;
        this.status = newStatus;
        this.position = -1;

    }

    /**
     * Scans from the newest end and stops at the first chat id that matches, ignoring case. If
     * nothing matches, position stays -1.
     */
    public void run() {
        for (int i = ChatActivity.getMessages(activity).size() - 1; i >= 0; i--) {
            if (chatId != null &&
                    chatId.equalsIgnoreCase(((BaseMessageModel) ChatActivity.getMessages(activity).get(i)).getChatID())) {
                ((BaseMessageModel) ChatActivity.getMessages(activity).get(i)).setMsgStatus(status);
                position = i;
                break;
            }
        }
        // Adapter notification must happen on the UI thread, so it is handed to
        // StatusUpdateRunnable.
        activity.runOnUiThread(new StatusUpdateRunnable(this));
    }


}
