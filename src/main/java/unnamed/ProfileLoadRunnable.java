package unnamed;

import application.AppSession;

import com.cynevia.im.activity.ProfileActivity;

public class ProfileLoadRunnable implements Runnable{

	final ProfileActivity activity;
	final String defaultValue;

	public ProfileLoadRunnable(ProfileActivity profileActivity, String defaultValue) {
		this.activity = profileActivity;
		this.defaultValue = defaultValue;
	}

	/**
	 * A freshly picked image wins over the image stored in the session, which wins over
	 * defaultValue.
	 */
	@Override
	public void run() {
		if(ProfileActivity.isImagePicked(activity)){
			ProfileActivity.showPickedImage(activity);
		}else if (AppSession.get(activity.getString(2131165326), "") != null&& AppSession.get(activity.getString(2131165326), "") != ""){
            ProfileActivity.loadImage(activity, ProfileActivity.getProfileImageView(activity), AppSession.get(activity.getString(2131165326), ""));
        }else{
            ProfileActivity.loadDefault(activity, defaultValue);
        }
	}

}
