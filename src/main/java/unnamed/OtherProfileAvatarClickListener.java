/*
 * Opens ImageActivity for the viewed user's avatar when it is tapped. The URL and User are read
 * from the profile at click time, not when the listener is built, so a user refreshed later is
 * what gets shown.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.activity.OtherUserProfile;

public class OtherProfileAvatarClickListener implements View.OnClickListener{

	final OtherUserProfile profile;

	public OtherProfileAvatarClickListener(OtherUserProfile otherUserProfile) {
		super();
		this.profile = otherUserProfile;
	}

	@Override
	public void onClick(View v) {

        String imageName = OtherUserProfile.getUser(profile).getProfile_picture_url();
        Intent i = new Intent(profile.getApplicationContext(), ImageActivity.class);
        i.putExtra(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC), true);
        i.putExtra(MainApplication.getAppContext().getString(R.string.otherUser), OtherUserProfile.getUser(profile));
        // A null or empty URL sends "default" as true and the int 8 as "fileName".
        if(imageName!=null && imageName.length()>0)
        {
            i.putExtra("default",false);
            i.putExtra("fileName", imageName);
        } else {
            i.putExtra("default",true);
            i.putExtra("fileName", 8);
        }
        // The start goes through the application context, which is not an Activity, so NEW_TASK is
        // required.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        profile.getApplicationContext().startActivity(i);
	}

}
