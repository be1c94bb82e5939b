/*
 * Forwards every checked-state change of the compound button to the invite activity's onChange,
 * whichever button and whichever new state caused it.
 */
package unnamed;

import android.widget.CompoundButton;

import com.cynevia.im.activity.InviteAllActivity;

public class InviteCheckChangeListener implements CompoundButton.OnCheckedChangeListener{

	final InviteAllActivity activity;

	public InviteCheckChangeListener(InviteAllActivity inviteAllActivity) {
		super();
		this.activity = inviteAllActivity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.onChange();
	}

}
