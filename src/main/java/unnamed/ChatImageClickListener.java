/*
 * Opens ImageActivity for the sender of a chat when its picture is tapped. The adapter, chat and
 * URL are fixed when the listener is built, and each click builds the Intent from them and starts
 * it through the adapter's context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.adapter.ChatAdapter;
import com.cynevia.im.model.Chat;

public class ChatImageClickListener implements View.OnClickListener{

	final ChatAdapter adapter;
	final Chat chat;
	final String imageUrl;

	public ChatImageClickListener(ChatAdapter chatAdapter, Chat chat, String imageUrl) {
		super();
		this.adapter = chatAdapter;
		this.chat = chat;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(ChatAdapter.getContext(adapter), ImageActivity.class);
        intent.putExtra(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC), true);
        intent.putExtra(MainApplication.getAppContext().getString(R.string.otherUser), chat.getSender());
        // A null or empty URL sets "default" to true and puts the int 8 in "fileName" instead of a
        // string, so the receiver must read that extra by its matching type.
        if(imageUrl!=null && imageUrl.length()>0)
        {
            intent.putExtra("default",false);
            intent.putExtra("fileName", imageUrl);
        } else {
            intent.putExtra("default",true);
            intent.putExtra("fileName", 8);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ChatAdapter.getContext(adapter).startActivity(intent);
	}

}
