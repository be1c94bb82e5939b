/*
 * Drives the followers search. Non-empty text clears the list and starts a search, and empty text
 * clears it and reloads all followers. After each change, the empty view is shown when the adapter
 * reports no items.
 */
package unnamed;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.cynevia.im.fragment.FollowersFragment;

public class FollowersQueryListener implements SearchView.OnQueryTextListener {
    final FollowersFragment fragment;

    public FollowersQueryListener(FollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A null or empty submit changes nothing.
        if (query != null && query.length() > 0) {
            FollowersFragment.getContactList(this.fragment).clear();
            FollowersFragment.searchFollowers(this.fragment, query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null && newText.length() > 0) {
            FollowersFragment.getContactList(this.fragment).clear();
            FollowersFragment.searchFollowers(this.fragment, newText);
        } else if (newText != null && newText.length() == 0) {
            FollowersFragment.getContactList(this.fragment).clear();
            FollowersFragment.reloadFollowers(this.fragment);
        }
        // Also runs when newText is null and neither branch above was taken. The adapter must
        // exist, or this throws.
        if (FollowersFragment.getAdapter(this.fragment).getItemCount() == 0) {
            FollowersFragment.getEmptyView(this.fragment).setVisibility(View.VISIBLE);
            return false;
        }
        FollowersFragment.getEmptyView(this.fragment).setVisibility(View.GONE);
        return false;
    }
}
