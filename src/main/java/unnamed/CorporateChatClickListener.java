package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.CorporateProfileActivity;

public class CorporateChatClickListener implements View.OnClickListener {

    final CorporateProfileActivity activity;

    public CorporateChatClickListener(CorporateProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Logs the same value that is sent as user_id below.
        Log.d("user_id", CorporateProfileActivity.getCorporate(activity).getPrimary_id() + "");
        /* Intent to the chat room of this corporate with you*/
        Intent chat = new Intent(activity, ChatActivity.class);
        // The corporate object goes in as "user" and corporate=true goes along with it. The + ""
        // turns the id into a String, e.g. 42 becomes "42".
        chat.putExtra("user", CorporateProfileActivity.getCorporate(activity));
        // Note here user_id contains primary_id of corporate, not its phone number.
        chat.putExtra("user_id",CorporateProfileActivity.getCorporate(activity).getPrimary_id()+"");
        chat.putExtra("corporate", true);
        activity.startActivity(chat);

    }
}
