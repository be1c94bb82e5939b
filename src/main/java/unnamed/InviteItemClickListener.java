/*
 * Toggles the selection when an invite row is tapped. It keeps three things in step: the row's
 * checkbox, the contact's checked flag and the activity's selectedContacts list. It then calls
 * onChange.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.cynevia.im.R;
import com.cynevia.im.activity.InviteAllActivity;

public class InviteItemClickListener implements AdapterView.OnItemClickListener{

	final InviteAllActivity activity;

	public InviteItemClickListener(InviteAllActivity inviteAllActivity) {
		super();
		this.activity = inviteAllActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_select);
        if(checkBox.isChecked()){

            // Deselecting any row clears both the select-all box and the allSelected flag.
            activity.selectedContacts.remove(activity.contacts.get(position));
            activity.contacts.get(position).setChecked(false);
            checkBox.setChecked(false);
            activity.allSelected=false;
            activity.selectAllCheckBox.setChecked(false);


        }else{
            activity.contacts.get(position).setChecked(true);
            activity.selectedContacts.add(activity.contacts.get(position));
            checkBox.setChecked(true);
            // Selecting the last unselected row ticks select-all, for example when 5 of 5 are
            // chosen; allSelected itself is not set in this branch.
            if(activity.selectedContacts.size() == activity.contacts.size()){
                activity. selectAllCheckBox.setChecked(true);
            }
        }
        activity.onChange();
    }
}
