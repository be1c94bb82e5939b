/*
 * Hides the given menu item when the bound view is clicked, provided a menu was supplied.
 * ContactsSearchCloseListener shows the item again.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynevia.im.fragment.ContactsFragment;

public class ContactsMenuClickListener implements View.OnClickListener {
    final ContactsFragment fragment;
    final Menu menu;
    final MenuItem item;

    public ContactsMenuClickListener(ContactsFragment fragment, Menu menu, MenuItem item) {
        this.fragment = fragment;
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Only menu is null-checked; item is assumed set.
        if (this.menu != null) {
            this.item.setVisible(false);
        }
    }
}
