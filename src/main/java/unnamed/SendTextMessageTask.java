/*
 * Sends one text message over XMPP and writes the result to the database: SENT on success, SENDING
 * on failure.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

public class SendTextMessageTask implements Runnable {

    final ChatActivity activity;
    final TextMsg message;

    public SendTextMessageTask(ChatActivity chat, TextMsg msg) {
        this.activity = chat;
        this.message = msg;
    }

    @Override
    public void run() {

        if (XMPPController.sendMessage(message)) {
            message.setMsgStatus(Constants.SENT);
        } else {
            // A failed send is stored as SENDING, not as a failure.
            message.setMsgStatus(Constants.SENDING);
        }
        // The database is opened and closed around this one status write, which is keyed by the
        // message's id.
        DBUtils dbUtils = DBUtils.getInstance();
        dbUtils.openDatabase();
        dbUtils.setSentStatus(message.getId(), message.getMsgStatus());
        dbUtils.closeDatabase();
    }
}
