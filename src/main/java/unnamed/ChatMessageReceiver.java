/*
 * Takes one incoming chat message, carried in a Bundle, onto the open chat screen. The message id
 * is first recorded in the activity's message-state map, so a Bundle whose id was already seen is
 * dropped. Only messages whose sender id matches the open contact's phone are shown. Each becomes
 * a text, image, video or audio model and is added with insertSorted to the activity's message
 * list. The adapter then redraws, a scroll to the bottom is posted, and the contact is shown as
 * Online.
 */
package unnamed;

import android.os.Bundle;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.util.SortedArrayList;

public class ChatMessageReceiver implements Runnable {

    final ChatActivity activity;
    final Bundle bundle;

    public ChatMessageReceiver(ChatActivity receiver, Bundle data) {
        activity = receiver;
        bundle = data;
    }

    @Override
    public void run() {
        // The id is recorded before the sender check below, so a message from another contact is
        // also remembered and skipped if delivered again.
        if (bundle != null && !ChatActivity.getMessageStates(activity).containsKey(bundle.getString("message_id"))) {

            ChatActivity.getMessageStates(activity).put(bundle.getString("message_id"), true);

            // Messages from anyone but the contact open on this screen stop here, after being
            // marked as seen.
            if (bundle.getString("id").equals(ChatActivity.getContact(activity).getPhone())) {

                String msgBody = bundle.getString("body");
                String msgTime = bundle.getString("time");
                String msgType = bundle.getString("type");
                String isSpy = bundle.getString("spy");
                // Length stays empty for every type but audio, and only AudioMsg receives it.
                String length = "";
                if (msgType.equals("audio")) {
                    length = bundle.getString("length");
                }

                // The list is created on the first message, so the insertSorted calls below always
                // find a list to write to.
                if (ChatActivity.getMessages(activity) == null) {
                    ChatActivity.setMessages(activity, new SortedArrayList());
                }

                BaseMessageModel message;
                // A type outside these four matches no case, so nothing is inserted, but the
                // adapter still redraws and the status still turns Online.
                switch (msgType) {
                    case "text":
                        // Every model gets the contact's phone first, then the current user's
                        // phone and primary id, then the Bundle's time. For text the body becomes
                        // the message content.
                        message = new TextMsg(ChatActivity.getContact(activity).getPhone(),
                                ChatActivity.getCurrentUser(activity).getPhone(), ChatActivity.getCurrentUser(activity).getPrimary_id(),
                                msgTime);
                        ((TextMsg) message).setMsgContent(msgBody);
                        ((TextMsg) message).setSpy(isSpy);
                        ((TextMsg) message).setMessageId(bundle.getString("message_id"));
                        ChatActivity.getMessages(activity).insertSorted(message);
                        break;
                    case "image":
                        // For media types the body is passed to setAmazonName rather than stored
                        // as content.
                        message = new ImageMsg(ChatActivity.getContact(activity).getPhone(),
                                ChatActivity.getCurrentUser(activity).getPhone(), ChatActivity.getCurrentUser(activity).getPrimary_id(),
                                msgTime);
                        ((ImageMsg) message).setMessageId(bundle.getString("message_id"));
                        ((ImageMsg) message).setAmazonName(msgBody);
                        ((ImageMsg) message).setSpy(isSpy);
                        ChatActivity.getMessages(activity).insertSorted(message);
                        break;
                    case "video":
                        message = new VideoMsg(ChatActivity.getContact(activity).getPhone(),
                                ChatActivity.getCurrentUser(activity).getPhone(), ChatActivity.getCurrentUser(activity).getPrimary_id(),
                                msgTime);
                        ((VideoMsg) message).setMessageId(bundle.getString("message_id"));
                        ((VideoMsg) message).setAmazonName(msgBody);
                        ((VideoMsg) message).setSpy(isSpy);
                        ChatActivity.getMessages(activity).insertSorted(message);
                        break;
                    case "audio":
                        message = new AudioMsg(ChatActivity.getContact(activity).getPhone(),
                                ChatActivity.getCurrentUser(activity).getPhone(), ChatActivity.getCurrentUser(activity).getPrimary_id(),
                                msgTime);
                        ((AudioMsg) message).setMessageId(bundle.getString("message_id"));
                        ((AudioMsg) message).setAmazonName(msgBody);
                        ((AudioMsg) message).setSpy(isSpy);
                        ((AudioMsg) message).setAudioLength(length);
                        ChatActivity.getMessages(activity).insertSorted(message);
                        break;
                }

                // notifyDataSetChanged redraws every row. The scroll is posted to the list's
                // queue, so it runs after this run() returns.
                ChatActivity.getMessageAdapter(activity).notifyDataSetChanged();
                ChatActivity.getMessageList(activity).post(ChatActivity.getScrollToBottomRunnable(activity));

                // Any message from the contact counts as proof that they are online and that the
                // server is reachable.
                ChatActivity.getStatusView(activity).setText("Online");
                ChatActivity.setServerReachable(activity, true);
            }
        }
    }
}
