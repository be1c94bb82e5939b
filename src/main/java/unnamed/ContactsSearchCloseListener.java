/*
 * Makes the given menu item visible again when the search view closes, which reverses
 * ContactsMenuClickListener. Nothing happens if no menu was supplied.
 */
package unnamed;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.cynevia.im.fragment.ContactsFragment;

public class ContactsSearchCloseListener implements SearchView.OnCloseListener {
    final ContactsFragment fragment;
    final Menu menu;
    final MenuItem item;

    public ContactsSearchCloseListener(ContactsFragment fragment, Menu menu, MenuItem item) {
        this.fragment = fragment;
        this.menu = menu;
        this.item = item;
    }

    @Override
    public boolean onClose() {
        if (this.menu != null) {
            this.item.setVisible(true);
        }
        // false lets the search view continue its default close handling.
        return false;
    }
}
