/*
 * Runnable that tells the XMPP controller the chat contact, addressed as phone plus the server
 * name constant, has switched to normal mode.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.Constants;

public class NormalModeTask implements Runnable {
    final ChatActivity activity;
    public NormalModeTask(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        XMPPController.modeChanged(ChatActivity.getContact(activity).getPhone() + Constants.XMPP_SERVER_NAME, "normal");
    }
}
