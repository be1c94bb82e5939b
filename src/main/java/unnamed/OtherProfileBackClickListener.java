/*
 * Makes the profile screen's own back control behave exactly like the system back press.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.OtherUserProfile;

public class OtherProfileBackClickListener implements View.OnClickListener{

	final OtherUserProfile profile;

	public OtherProfileBackClickListener(OtherUserProfile otherUserProfile) {
		super();
		this.profile = otherUserProfile;
	}

	@Override
	public void onClick(View v) {
		profile.onBackPressed();
	}

}
