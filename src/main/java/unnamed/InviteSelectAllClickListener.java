/*
 * Select-all toggle for the invite screen. Instead of updating rows one by one, it rebuilds the
 * InviteAdapter with the all-checked or none-checked flag and attaches it again. It then resets
 * selectedContacts to match, leaving it either empty or holding every contact.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.InviteAllActivity;
import com.cynevia.im.adapter.InviteAdapter;

public class InviteSelectAllClickListener implements View.OnClickListener{

	final InviteAllActivity activity;

	public InviteSelectAllClickListener(InviteAllActivity inviteAllActivity) {
		super();
		this.activity = inviteAllActivity;
	}

	@Override
	public void onClick(View v) {

        if(activity.selectAllCheckBox.isChecked()){
            activity.selectAllCheckBox.setChecked(false);
            activity.adapter = new InviteAdapter(activity, activity.contacts, false);
            activity.listView.setAdapter(activity.adapter);
            activity.selectedContacts.clear();
            activity.allSelected=false;
            activity.selectAllCheckBox.setText("");
        }else{
            activity.adapter = new InviteAdapter(activity, activity.contacts, true);
            activity.listView.setAdapter(activity.adapter);
            activity.selectAllCheckBox.setChecked(true);
            activity.selectedContacts.clear();
            activity.selectedContacts.addAll(activity.contacts);
            activity.allSelected=true;
        }
		
		// onChange runs after either branch, so dependent UI sees the new selection.
		activity.onChange();
	}

}
