/*
 * Reloads the chat list for the current user's number from the database, then updates the display.
 * The adapter is created on first load or notified after that, and the empty message is shown or
 * hidden.
 */
package unnamed;

import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.view.View;

import application.AppSession;

import com.cynevia.im.fragment.ChatsFragment;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;

public class ChatsLoadRunnable implements Runnable {
    final ChatsFragment fragment;

    public ChatsLoadRunnable(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Flag: 1 means no chats, 0 means at least one.
        int listEmpty = 0;
        try {
            this.fragment.database = DBUtils.getInstance();
            this.fragment.database.openDatabase();
            // Cleared before the refill, so a query that throws leaves the list empty rather than
            // stale.
            this.fragment.list.clear();
            this.fragment.list.addAll(this.fragment.database.getMyChat(AppSession.get(Constants.NUMBER)));
        } catch (SQLiteException e) {
            Log.e("ChatsFragment", "Error: " + e.getMessage());
        } finally {
            this.fragment.database.closeDatabase();
        }
        // Runs even after a database error, so the display then shows the emptied list.
        if (ChatsFragment.getAdapter(this.fragment) == null) {
            this.fragment.initAdapterIfAny();
        } else {
            ChatsFragment.getAdapter(this.fragment).notifyDataSetChanged();
        }
        if (this.fragment.list == null || this.fragment.list.size() <= 0) {
            listEmpty = 1;
        }
        if (this.fragment.txtEmptyLitsMessage != null) {
            // The message shows only for an empty list.
            this.fragment.txtEmptyLitsMessage.setVisibility(listEmpty != 0 ? View.VISIBLE : View.GONE);
        }
    }
}
