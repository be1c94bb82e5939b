/*
 * Sends a tap on an image message back to the adapter's onItemClick, with the message and the
 * position captured when the listener was built.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;

public class MessageImageClickListener implements View.OnClickListener{

	final MessageAdapter adapter;
	final ImageMsg msg;
	final int position;

	public MessageImageClickListener(MessageAdapter messageAdapter, ImageMsg msg, int position) {
		super();
		this.adapter = messageAdapter;
		this.msg = msg;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.onItemClick(msg,position);
	}

}
