/*
 * Dialog button handler that unfollows the chat contact through the REST API, showing a
 * please-wait dialog first. Both parties are sent as phone plus the server name constant. The
 * followers list is flagged for refresh right after the request is issued, before any reply
 * arrives.
 */
package unnamed;

import android.content.DialogInterface;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;

public class UnfollowClickListener implements DialogInterface.OnClickListener {
    final ChatActivity activity;

    public UnfollowClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Loading.show(activity, false, activity.getString(R.string.please_wait));

        RestCallback callback = new RestCallback<>(activity, 5);
        MainApplication.getRestClient().getApiService().followOrUnfollow("unfollow", ChatActivity.getContact(activity).getPhone() + Constants.XMPP_SERVER_NAME, AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, callback);
        FollowersFragment.isRefreshFollowedList = true;
    }
}
