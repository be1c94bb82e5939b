/*
 * Opens ImageActivity for a user in the followers list when the picture is tapped. The flag extra
 * is keyed by the corporate string resource rather than a profile-pic key, and the User itself
 * goes in as the other-user extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.adapter.FollowersAdapter;
import com.cynevia.im.model.User;

public class FollowImageClickListener implements View.OnClickListener{

	final FollowersAdapter adapter;
	final User user;
	final String imageUrl;

	public FollowImageClickListener(FollowersAdapter followersAdapter, User user, String imageUrl) {
		super();
		this.adapter = followersAdapter;
		this.user = user;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(FollowersAdapter.getContext(adapter), ImageActivity.class);
        intent.putExtra(MainApplication.getAppContext().getString(R.string.corporate), true);
        intent.putExtra(MainApplication.getAppContext().getString(R.string.otherUser), user);
        // A null or empty URL sets "default" to true and puts the int 8 in "fileName"; otherwise
        // the URL string is sent with "default" set to false.
        if(imageUrl!=null && imageUrl.length()>0)
        {
            intent.putExtra("default",false);
            intent.putExtra("fileName", imageUrl);
        }
        else{
            intent.putExtra("default",true);
            intent.putExtra("fileName", 8);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FollowersAdapter.getContext(adapter).startActivity(intent);
	}

}
