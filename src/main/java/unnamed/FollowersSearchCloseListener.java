/*
 * When the search view closes, any pull-to-refresh spinner that is running is stopped and the full
 * followers list is reloaded.
 */
package unnamed;

import android.support.v7.widget.SearchView;

import com.cynevia.im.fragment.FollowersFragment;

public class FollowersSearchCloseListener implements SearchView.OnCloseListener {
    final FollowersFragment fragment;

    public FollowersSearchCloseListener(FollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onClose() {
        if (FollowersFragment.getRefreshLayout(this.fragment).isRefreshing()) {
            FollowersFragment.getRefreshLayout(this.fragment).setRefreshing(false);
        }
        FollowersFragment.reloadFollowers(this.fragment);
        // false keeps the search view's default close behaviour.
        return false;
    }
}
