/*
 * Runnable that sends a message to the chat contact over XMPP, addressed as phone plus the server
 * name constant.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.Constants;

public class SendMessageTask implements Runnable {
    final ChatActivity activity;
    final String message;
    final boolean clearText;
    public SendMessageTask(ChatActivity activity, String message, boolean clear) {
        this.activity = activity;
        this.message = message;
        this.clearText = clear;
    }

    @Override
    public void run() {
        // An empty message sends nothing. With clearText true the second argument is empty;
        // otherwise it is the input field's text as it stands when this runs.
        if (message.length() > 0)
            XMPPController.sendMessage(ChatActivity.getContact(activity).getPhone() + Constants.XMPP_SERVER_NAME, clearText ? "" : ChatActivity.getMessageInput(activity).getText().toString(), message);
    }
}
