/*
 * Opens the system insert-contact screen from a menu item. It is started for result with request
 * code 403 through the fragment's activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.MenuItem;

import com.cynevia.im.fragment.ContactsFragment;

public class ContactsAddMenuListener implements MenuItem.OnMenuItemClickListener {
    final ContactsFragment fragment;

    public ContactsAddMenuListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        // ICE_CREAM_SANDWICH is API 14, so the finish-on-save extra is added only from API 15
        // upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        // Started on the activity, so the result goes to the activity's onActivityResult with code
        // 403.
        this.fragment.getActivity().startActivityForResult(intent, 403);
        return true;
    }
}
