/*
 * Done button of the invite screen. It finishes the activity and tells sendContactsData whether
 * any contacts were selected, passing true only when the selection is non-empty.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.InviteAllActivity;

public class InviteDoneClickListener implements View.OnClickListener{

	final InviteAllActivity activity;

	public InviteDoneClickListener(InviteAllActivity inviteAllActivity) {
		super();
		this.activity = inviteAllActivity;
	}

	@Override
	public void onClick(View v) {
		if(activity.selectedContacts.size()>0){
            activity.finish();
            activity.sendContactsData(true);

        }else{

            activity.sendContactsData(false);
            activity.finish();
        }
	}

}
