/*
 * Runnable that records a contact's mode change in the open chat. When the "mode" argument is
 * "spy" or "normal" (any case), it appends a notification naming the contact and applies the
 * matching mode to the activity with false. Any other mode adds nothing. It then drops a repeated
 * notification, closes the database, refreshes the adapter and posts the activity's
 * scroll-to-bottom runnable to the message list so the new entry is shown.
 */
package unnamed;

import android.os.Bundle;

import application.AppSession;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.NotificationMsg;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

public class ModeChangeNotifyTask implements Runnable {
    final ChatActivity activity;
    final Bundle args;
    public ModeChangeNotifyTask(ChatActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void run() {

        DBUtils database = DBUtils.getInstance();
        database.openDatabase();
        // The args bundle must hold a "mode" string; without it getString returns null and this
        // comparison cannot run.
        if (args.getString("mode").equalsIgnoreCase("spy")) {

            ChatActivity.getMessages(activity).add(new NotificationMsg(database.getContactName(ChatActivity.getContact(activity).getPhone()) + " have turn to incognito mode", ChatActivity.getContact(activity).getPhone(), AppSession.get(Constants.NUMBER), ChatActivity.getContact(activity).getPrimary_id(), args.getString("time")));
            ChatActivity.applySpyMode(activity, false);
        } else if (args.getString("mode").equalsIgnoreCase("normal")) {

            ChatActivity.getMessages(activity).add(new NotificationMsg(database.getContactName(ChatActivity.getContact(activity).getPhone()) + " have turned to normal mode", ChatActivity.getContact(activity).getPhone(), AppSession.get(Constants.NUMBER), ChatActivity.getContact(activity).getPrimary_id(), args.getString("time")));
            ChatActivity.applyNormalMode(activity, false);
        }
        // drop the newest notification if it repeats the one before it
        if (ChatActivity.getMessages(activity).size() >= 2 && ((BaseMessageModel) ChatActivity.getMessages(activity).get(ChatActivity.getMessages(activity).size() - 1)).getMsgtype().equalsIgnoreCase("notify") && ((BaseMessageModel) ChatActivity.getMessages(activity).get(ChatActivity.getMessages(activity).size() - 2)).getMsgtype().equalsIgnoreCase("notify") && ((NotificationMsg) (ChatActivity.getMessages(activity).get(ChatActivity.getMessages(activity).size() - 1))).getNotificationContent().equalsIgnoreCase((((NotificationMsg) (ChatActivity.getMessages(activity).get(ChatActivity.getMessages(activity).size() - 2))).getNotificationContent()))) {
            // Example: two notices in a row both reading "X have turned to normal mode" leave only
            // the first. Both of the last two entries must have msgtype notify before the casts to
            // NotificationMsg are reached, and the content compare ignores case.
            ChatActivity.getMessages(activity).remove(ChatActivity.getMessages(activity).get(ChatActivity.getMessages(activity).size() - 1));
        }
        database.closeDatabase();
        ChatActivity.getMessageAdapter(activity).notifyDataSetChanged();
        ChatActivity.getMessageList(activity).post(ChatActivity.getScrollToBottomRunnable(activity));
    }
}
