/*
 * A minimal RecyclerView holder for the followers list that wraps the row view and keeps a
 * reference to its adapter.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynevia.im.adapter.FollowersAdapter;

public class FollowersViewHolder extends RecyclerView.ViewHolder{

	final FollowersAdapter adapter;

	public FollowersViewHolder(FollowersAdapter followersAdapter, View view) {
		super(view);
		this.adapter = followersAdapter;
	}

}
