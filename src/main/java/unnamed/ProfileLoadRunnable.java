/*
 * Loads the profile screen's image when run, using defaultValue as the last fallback.
 */
package unnamed;

import application.AppSession;

import com.cynevia.im.R;
import com.cynevia.im.activity.ProfileActivity;

public class ProfileLoadRunnable implements Runnable{

	final ProfileActivity activity;
	final String defaultValue;

	public ProfileLoadRunnable(ProfileActivity profileActivity, String defaultValue) {
		this.activity = profileActivity;
		this.defaultValue = defaultValue;
	}

	/**
	 * Another user's profile is fetched from the server; otherwise the picked image stored in the
	 * session wins over defaultValue.
	 */
	@Override
	public void run() {
		if(ProfileActivity.isOtherUser(activity)){
			ProfileActivity.refreshProfile(activity);
		}else if (AppSession.get(activity.getString(R.string.key_picture_url), "") != null&& !AppSession.get(activity.getString(R.string.key_picture_url), "").equals("")){
            // This line is reached only for a non-empty session value. The lookup's "" default
            // means a missing key falls through to defaultValue just like an empty stored value.
            // The value is read again here and shown in the profile ImageView.
            ProfileActivity.showImageIn(activity, ProfileActivity.getProfileImageView(activity), AppSession.get(activity.getString(R.string.key_picture_url), ""));
        }else{
            ProfileActivity.showProfileImage(activity, defaultValue);
        }
	}

}
