/*
 * Copies one row's checkbox state into the adapter's contact list by setting the entry at the
 * captured position to the new checked value. The position is fixed when the listener is built and
 * is not recomputed later.
 */
package unnamed;

import android.widget.CompoundButton;

import com.cynevia.im.adapter.InviteAdapter;

public class InviteCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{

	final InviteAdapter adapter;
	final int position;

	public InviteCheckedChangeListener(InviteAdapter inviteAdapter, int position) {
		super();
		this.adapter = inviteAdapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            adapter.contacts.get(position).setChecked(true);
        }else{
            adapter.contacts.get(position).setChecked(false);
        }
	}

}
