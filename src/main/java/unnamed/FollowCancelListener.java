/*
 * Handles Cancel on the unfollow dialog. It sets the follow button back to selected and copies
 * that state into the User at the listener's position, so the row stays followed.
 */
package unnamed;

import android.content.DialogInterface;

import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.model.User;

class FollowCancelListener implements DialogInterface.OnClickListener {

	final FollowClickListener listener;

	FollowCancelListener(FollowClickListener followClickListener) {
		this.listener = followClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.holder.getFollowBtn().setSelected(true);
        ((User) FollowersAdapter.getUsers(listener.adapter).get(listener.position)).setFollow(listener.holder.getFollowBtn().isSelected());
	}
}
