/*
 * Replaces the stored followers roster with the contacts from a server response. Before the task
 * runs, the roster table and the fragment's list are cleared; each contact is then added to both
 * in the background, and afterwards a new adapter with a header chosen from the sync mode and the
 * list size is attached.
 */
package unnamed;

import android.os.AsyncTask;

import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.model.User;
import com.cynevia.im.util.DBUtils;

import java.util.ArrayList;

public class FollowersFetchTask extends AsyncTask {
    final FollowersFragment fragment;
    DBUtils database;
    /**
     * Mode 11 forces header type 1; any other value lets the list size choose the header.
     */
    int syncMode;

    protected Object doInBackground(Object[] params) {
        return saveContacts((ServerResponse) params[0]);
    }

    protected void onPostExecute(Object result) {
        showContacts((String) result);
    }

    public FollowersFetchTask(FollowersFragment fragment, int mode) {
        this.fragment = fragment;
        this.syncMode = mode;
    }

    /**
     * Runs on the UI thread before doInBackground. The database opened here stays open through the
     * background loop and is closed only in showContacts.
     */
    protected void onPreExecute() {
        this.database = DBUtils.getInstance();
        this.database.openDatabase();
        this.database.clearRoster();
        FollowersFragment.setContactList(this.fragment, new ArrayList());
    }

    /**
     * params[0] must be a ContactsResponse, or the cast throws. The list and the roster get
     * contacts in response order.
     */
    protected String saveContacts(ServerResponse... params) {
        ServerResponse serverResponse = params[0];
        for (int i = 0; i < ((ContactsResponse) serverResponse).getContacts().size(); i++) {
            User c = ((ContactsResponse) serverResponse).getContacts().get(i);
            FollowersFragment.getContactList(this.fragment).add(c);
            this.database.saveRoster(c);
        }
        // The result is always null, so showContacts receives null and does not use it.
        return null;
    }

    protected void showContacts(String result) {
        this.database.closeDatabase();
        FollowersAdapter.showHeader = true;
        // Example: mode 11 with 0 contacts gives header 1; mode 5 with 0 contacts gives 3; mode 5
        // with 4 contacts gives 2.
        if (this.syncMode == 11) {
            FollowersAdapter.headerType = 1;
        }  else if (FollowersFragment.getContactList(this.fragment).size() == 0) {
            FollowersAdapter.headerType = 3;
        } else {
            FollowersAdapter.headerType = 2;
        }
        FollowersFragment.getRefreshLayout(this.fragment).setRefreshing(false);
        // A new adapter is built over the refilled list each time. The fragment is passed for both
        // listener arguments.
        FollowersFragment.setAdapter(this.fragment, new FollowersAdapter(this.fragment.getActivity(), FollowersFragment.getContactList(this.fragment), this.fragment, this.fragment));
        FollowersFragment.getRecyclerView(this.fragment).setAdapter(FollowersFragment.getAdapter(this.fragment));
        FollowersFragment.getAdapter(this.fragment).notifyDataSetChanged();
    }
}
