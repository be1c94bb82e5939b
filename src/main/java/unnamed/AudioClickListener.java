/*
 * Handles a tap on an audio message row. If a background task is registered for that row, the task
 * is cancelled; otherwise the message goes to the adapter's item-click handling.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.util.TaskHelper;

public class AudioClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    final int position;
    final AudioMsg msg;

    public AudioClickListener(MessageAdapter adapter, int position, AudioMsg msg) {
        this.adapter = adapter;
        this.position = position;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        // The task map key combines the receiver of the message at this position with the
        // position, so the same receiver at another position is a separate key.
        if (TaskHelper.taskListAsync.get(MessageAdapter.messages.get(this.position).getReciever() + this.position) != null) {
            MessageAdapter.cancelItemTask(this.adapter, (MessageAdapter.messages.get(this.position)).getMsgtype(), this.position);
        } else {
            this.adapter.onItemClick(this.msg, this.position);
        }
    }
}
