/*
 * Toggles the follow state for one row of the followers list. Following calls the adapter's API at
 * once. Unfollowing first shows a confirm dialog whose buttons hand off to FollowConfirmListener
 * or FollowCancelListener, and both read this listener's adapter, position and holder. The
 * button's selected state and the User's follow flag are kept equal.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cynevia.im.R;
import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.User;
import com.cynevia.im.util.Constants;

public class FollowClickListener implements View.OnClickListener{

	final FollowersAdapter adapter;
	final int position;
	final ViewHolderChat holder;

	public FollowClickListener(FollowersAdapter followersAdapter, int position, ViewHolderChat holder) {
		super();
		this.adapter = followersAdapter;
		this.position = position;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// followstatus is the state before the click; the button is flipped to its opposite, and
		// the User's flag is then copied from the button.
		boolean followstatus = ((User) FollowersAdapter.getUsers(adapter).get(position)).isFollow();
        if(!followstatus)((User) FollowersAdapter.getUsers(adapter).get(position)).setFollow(true);
        holder.getFollowBtn().setSelected(!followstatus);
        ((User) FollowersAdapter.getUsers(adapter).get(position)).setFollow(holder.getFollowBtn().isSelected());

        // If the user was already followed, the API call waits for the dialog.
        // setCancelable(false) forces a choice: confirm sends the request, and cancel restores the
        // selected button.
        if(followstatus)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(FollowersAdapter.getContext(adapter));
            builder.setTitle(FollowersAdapter.getContext(adapter).getString(R.string.unfollow_title))
                    .setMessage(FollowersAdapter.getContext(adapter).getString(R.string.unfollow_message))
                    .setPositiveButton(FollowersAdapter.getContext(adapter).getString(R.string.unfollow_confirm), new FollowConfirmListener(this,followstatus))
                    .setNegativeButton(FollowersAdapter.getContext(adapter).getString(R.string.cancel), new FollowCancelListener(this)).setCancelable(false);
            AlertDialog dialog = builder.create();
            // show() must come before the styling below, because the title, message and buttons
            // are looked up from the shown dialog; the title is found through the platform's
            // "alertTitle" id.
            dialog.show();
            ((TextView) dialog.findViewById(FollowersAdapter.getContext(adapter).getResources().getIdentifier("alertTitle", "id", "android"))).setTypeface(Constants.TYPEFACE_MEDIUM);
            ((TextView) dialog.findViewById(android.R.id.message)).setTypeface(Constants.TYPEFACE);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(FollowersAdapter.getContext(adapter).getResources().getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Constants.TYPEFACE);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(FollowersAdapter.getContext(adapter).getResources().getColor(R.color.colorAccent));
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(Constants.TYPEFACE);
        }
        else {

        	adapter.followUnfollowApi(followstatus, (User) holder.getModel());
        }
	}

}
