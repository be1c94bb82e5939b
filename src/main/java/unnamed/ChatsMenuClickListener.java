/*
 * Hides the given menu item when the bound view is clicked, but only if a menu was supplied.
 * ChatsSearchCloseListener shows the item again.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynevia.im.fragment.ChatsFragment;

public class ChatsMenuClickListener implements View.OnClickListener {
    final ChatsFragment fragment;
    final Menu menu;
    final MenuItem item;

    public ChatsMenuClickListener(ChatsFragment fragment, Menu menu, MenuItem item) {
        this.fragment = fragment;
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Only menu is checked; item is used as given.
        if (this.menu != null) {
            this.item.setVisible(false);
        }
    }
}
