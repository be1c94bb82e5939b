/*
 * Filters the contact list for search. performFiltering reads the adapter's full list and returns
 * the matching users. publishResults then makes them the adapter's filtered list, refreshes the
 * adapter and toggles the shared empty-state view in ContactsFragment, which keeps that view in
 * step with the list.
 */
package unnamed;

import android.view.View;
import android.widget.Filter;

import com.cynevia.im.adapter.ContactsAdapter;
import com.cynevia.im.fragment.ContactsFragment;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;

import java.util.ArrayList;

public class ContactsFilter extends Filter {

	final ContactsAdapter adapter;

	public ContactsFilter(ContactsAdapter contactsAdapter) {
		super();
		this.adapter = contactsAdapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
        ArrayList<BaseModel> results = new ArrayList<BaseModel>();

        // A null or empty query returns the full list object itself rather than a copy, so
        // clearing the search restores every entry, including any that are not User models.
        if (constraint != null && constraint.length() != 0){
            
            CharSequence value = constraint.toString().toLowerCase();

            // Drops one leading zero, so typing "0987" searches for "987" and matches any name or
            // phone containing it.
            if(value.toString().startsWith("0")){
                value = value.toString().substring(1);
            }

            for (int i = 0; i < ContactsAdapter.getAllContacts(adapter).size(); i++)
            {
                BaseModel model = (BaseModel) ContactsAdapter.getAllContacts(adapter).get(i);
                // Only User entries can match, so any other BaseModel entry is left out of a
                // non-empty search.
                if (model instanceof User)
                {
                    String name = ((User) model).getName();
                    String phone = ((User) model).getPhone();
                    
                    // The name is checked before the phone, and else-if stops a user who matches
                    // both from being added twice.
                    if ((name.toLowerCase()).contains(value))
                        results.add(model);
                    else if ((phone.toLowerCase()).contains(value))
                        results.add(model);
                }
            }

            filterResults.count = results.size();
            filterResults.values = results;

        }else{
            filterResults.count = ContactsAdapter.getAllContacts(adapter).size();
            filterResults.values = ContactsAdapter.getAllContacts(adapter);
        }

        return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint,FilterResults filterResult) {
		try {
			// Results are applied only when the adapter already holds a filtered list; the
			// empty-state view is shown when no contacts remain.
			if (ContactsAdapter.getFilteredContacts(adapter) != null)
	        {
	            ContactsAdapter.setFilteredContacts(adapter, (ArrayList<BaseModel>) filterResult.values);
	            adapter.notifyDataSetChanged();
	            if(ContactsAdapter.getFilteredContacts(adapter).size()==0){
	                ContactsFragment.no_contact.setVisibility(View.VISIBLE);
	            }else{
	                ContactsFragment.no_contact.setVisibility(View.GONE);
	            }
	        }
		} catch (Exception e) {
		}
	}

}
