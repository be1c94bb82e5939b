/*
 * Positive button of the unfollow dialog. It sends the request through the adapter, passing the
 * follow state captured before the click and the holder's User.
 */
package unnamed;

import android.content.DialogInterface;

import com.cynevia.im.model.User;

class FollowConfirmListener implements DialogInterface.OnClickListener {

	final FollowClickListener listener;
	final boolean follow;

	FollowConfirmListener(FollowClickListener followClickListener,
			boolean followstatus) {
		this.listener = followClickListener;
		this.follow = followstatus;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		listener.adapter.followUnfollowApi(follow, (User) listener.holder.getModel());
	}
}
