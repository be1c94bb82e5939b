package unnamed;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.service.XMPPController;

public class RichMediaSendRunnable implements Runnable {
    final MessageAdapter adapter;
    final RichMediaMsg msg;
    final int position;

    public RichMediaSendRunnable(MessageAdapter adapter, RichMediaMsg msg, int position) {
        this.adapter = adapter;
        this.msg = msg;
        this.position = position;
    }

    @Override
    public void run() {
        // The row is reset only after sendMessage returns, on whichever thread runs this, then
        // rebound so that it shows as sent.
        XMPPController.sendMessage(this.msg);
        MessageAdapter.resetItemView(this.adapter, this.position);
        this.adapter.notifyItemChanged(this.position);
    }
}
