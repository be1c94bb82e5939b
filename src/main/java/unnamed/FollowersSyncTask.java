/*
 * Replaces the followers roster with a server response and marks each contact as followed. The
 * roster and the fragment's list are cleared before the task, each contact is flagged and saved in
 * the background, and afterwards a new adapter is attached and the fragment's sync flag is
 * cleared.
 */
package unnamed;

import android.os.AsyncTask;

import application.AppSession;

import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.model.User;
import com.cynevia.im.util.DBUtils;

import java.util.ArrayList;

public class FollowersSyncTask extends AsyncTask {
    final FollowersFragment fragment;
    DBUtils database;

    public FollowersSyncTask(FollowersFragment fragment) {
        this.fragment = fragment;
    }

    protected Object doInBackground(Object[] params) {
        return saveContacts((ServerResponse) params[0]);
    }

    protected void onPostExecute(Object result) {
        showContacts((String) result);
    }

    /**
     * Runs on the UI thread before the background step. The database stays open until showContacts
     * closes it.
     */
    protected void onPreExecute() {
        this.database = DBUtils.getInstance();
        this.database.openDatabase();
        this.database.clearRoster();
        FollowersFragment.setContactList(this.fragment, new ArrayList());
    }

    /**
     * params[0] must be a ContactsResponse, or the cast throws.
     */
    protected String saveContacts(ServerResponse... params) {
        ServerResponse serverResponse = params[0];
        for (int i = 0; i < ((ContactsResponse) serverResponse).getContacts().size(); i++) {
            User c = ((ContactsResponse) serverResponse).getContacts().get(i);
            // Set before the contact is added and saved, so both the list entry and the stored
            // roster call get the flagged object.
            c.setFollow(true);
            FollowersFragment.getContactList(this.fragment).add(c);
            this.database.saveRoster(c);
        }
        return null;
    }

    protected void showContacts(String result) {
        this.database.closeDatabase();
        // Puts true in the session under "first" each time results are shown.
        AppSession.put("first", true);
        // The header is off by default and is turned on only for an empty result, with type 4. Any
        // non-empty list shows no header.
        FollowersAdapter.showHeader = false;
        if (FollowersFragment.getContactList(this.fragment).size() == 0) {
            FollowersAdapter.headerType = 4;
            FollowersAdapter.showHeader = true;
        }
        FollowersFragment.getRefreshLayout(this.fragment).setRefreshing(false);
        FollowersFragment.setAdapter(this.fragment, new FollowersAdapter(this.fragment.getActivity(), FollowersFragment.getContactList(this.fragment), this.fragment, this.fragment));
        FollowersFragment.getRecyclerView(this.fragment).setAdapter(FollowersFragment.getAdapter(this.fragment));
        FollowersFragment.getAdapter(this.fragment).notifyDataSetChanged();
        // Cleared last, after the new adapter is in place.
        this.fragment.isSyncFollowers = false;
    }
}
