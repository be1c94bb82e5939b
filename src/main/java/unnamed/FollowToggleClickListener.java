/*
 * Toggles whether the user follows the corporate shown on the profile screen. It flips the follow
 * flag on the corporate model and restyles the follow button to match. It then calls
 * followUnfollowApi, which reads the flag after the flip and so gets the value just set.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.activity.CorporateProfileActivity;

public class FollowToggleClickListener implements View.OnClickListener {

    final CorporateProfileActivity activity;

    public FollowToggleClickListener(CorporateProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Following becomes not following: the button goes back to the follow background with
        // white "+ Follow" text.
        if (CorporateProfileActivity.getCorporate(activity).isFollow()) {
            CorporateProfileActivity.getCorporate(activity).setFollow(false);
            CorporateProfileActivity.getFollowButton(activity).setBackgroundResource(R.drawable.follow_bg);
            CorporateProfileActivity.getFollowButton(activity).setText("+ Follow");
            CorporateProfileActivity.getFollowButton(activity).setTextColor(Color.parseColor("#FFFFFF"));

        } else {
            // Not following becomes following: the button shows "Following" in the app's green on
            // the following background.
            CorporateProfileActivity.getFollowButton(activity).setText("Following");
            CorporateProfileActivity.getFollowButton(activity).setTextColor(activity.getResources()
                    .getColor(R.color.app_green));
            CorporateProfileActivity.getCorporate(activity).setFollow(true);
            CorporateProfileActivity.getFollowButton(activity).setBackgroundResource(R.drawable.following_bg);
        }

        /* Hit follow-unfollow API with the new follow status */
        activity.followUnfollowApi(CorporateProfileActivity.getCorporate(activity).isFollow(), CorporateProfileActivity.getCorporate(activity));
    }
}
