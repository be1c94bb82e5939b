/*
 * Filters the contacts adapter with the search text on every change and on submit.
 */
package unnamed;

import android.support.v7.widget.SearchView;

import com.cynevia.im.fragment.ContactsFragment;

public class ContactsQueryListener implements SearchView.OnQueryTextListener {
    final ContactsFragment fragment;

    public ContactsQueryListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The adapter must already exist, or this throws. Returning false leaves the search view's
        // default submit behaviour in place.
        ContactsFragment.getAdapter(this.fragment).getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ContactsFragment.getAdapter(this.fragment).getFilter().filter(newText);
        return false;
    }
}
