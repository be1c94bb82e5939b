/*
 * Handles a tap on the chat's load button row. The adapter handles the click first, then the
 * stored message count for the other user is compared with a session count; when they are equal,
 * the first list entry is removed and the load button is hidden.
 */
package unnamed;

import android.view.View;

import application.AppSession;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.ButtonModel;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

public class ButtonClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final ButtonModel model;
    final int position;

    public ButtonClickListener(MessageAdapter adapter, ButtonModel model, int position) {
        this.adapter = adapter;
        this.model = model;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        this.adapter.onItemClick(this.model, this.position);
        DBUtils database = DBUtils.getInstance();
        database.openDatabase();
        // Runs after onItemClick, so it sees whatever that call changed. The adapter's activity
        // must be a ChatActivity, or the cast throws.
        if (database.getMSGCount(((ChatActivity) this.adapter.activity).getOtherUser().getPhone()) == AppSession.getInt(Constants.MSG_COUNT_INT)) {
            // The shared list is changed without notifying the adapter here.
            MessageAdapter.messages.remove(0);
            this.adapter.loadButtonView.setVisibility(View.GONE);
        }
        database.closeDatabase();
    }
}
