/*
 * Shows a profile for the User passed in the launching intent's "user" extra, first saving that
 * user to the local database and then filling the action-bar title, follow button, follower count,
 * website text and avatar from it. Click handling lives in separate listener classes, which reach
 * back into the activity through the static getters. followUnfollowApi shows a loading dialog and
 * sends a follow or unfollow request tagged with request code 5. onSuccess routes matching replies
 * to handleFollowResponse, which updates the in-memory user and its roster row and flags
 * FollowersFragment to refresh.
 */
package com.cynevia.im.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.AppSession;
import application.MainApplication;

import com.androidquery.AQuery;
import com.cynevia.im.R;
import com.cynevia.im.dto.FollowResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.RippleEffect;
import com.cynevia.im.util.RoundedBorderImageView;

import unnamed.CorporateChatClickListener;
import unnamed.FollowToggleClickListener;
import unnamed.ProfileImageClickListener;
import unnamed.OpenLinkClickListener;

public class CorporateProfileActivity extends ParentActivity implements ServerConnectionListener {

	private RoundedBorderImageView avatarImage;
	private TextView 			messageButton,followersText,websiteText,followButton;
	private RelativeLayout		websiteContainer;
	private User 				user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corporate_profile);
		Bundle bundle = getIntent().getExtras();
        // Order matters. loadUser must run first because setupActionBar and initViews read user.
        // initViews must come before setClickListeners, which attaches listeners to the views
        // it finds.
        loadUser(bundle);
		setupActionBar();
		initViews();
        setClickListeners();
        loadAvatar();
	}

    /**
     * Each listener receives the activity itself, so the fields it reads through the static
     * getters must already be set.
     */
    private void setClickListeners() {
        messageButton.setOnClickListener(new CorporateChatClickListener(this));
        followButton.setOnClickListener(new FollowToggleClickListener(this));
        avatarImage.setOnClickListener(new ProfileImageClickListener(this));
        websiteContainer.setOnClickListener(new OpenLinkClickListener(this));
    }

    /**
     * Expects the intent extras to be present and to hold a serialized User under "user"; the
     * database is opened and closed around the single save.
     */
    private void loadUser(Bundle bundle) {

        user = (User) bundle
                .getSerializable("user");

        DBUtils dbUtils = DBUtils.getInstance();
        dbUtils.openDatabase();

        dbUtils.saveUser(user);
        dbUtils.closeDatabase();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.layout_profile_actionbar);
        getSupportActionBar().setElevation(0);

        TextView nameText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.name_text);
        // Names longer than 24 characters are cut to their first 24 followed by "...", so a
        // 30-character name shows as 27 characters.
        if (user.getName().length() > 24) {
            String str = user.getName().substring(0, 24) + "...";
            nameText.setText(str);
        } else {
            nameText.setText(user.getName());
        }
    }

    private void initViews() {

        avatarImage = (RoundedBorderImageView) findViewById(R.id.avatar_image);
        messageButton = (TextView) findViewById(R.id.message_btn);
        followButton = (TextView) findViewById(R.id.follow_btn);
        // Chosen once from user.isFollow() when the views are built; later follow changes do not
        // re-run this method.
        if(!user.isFollow()) {
            followButton.setBackgroundResource(R.drawable.follow_button_background);
            followButton.setText("Follow");
            followButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        else {
            followButton.setBackgroundResource(R.drawable.unfollow_button_background);
            followButton.setText("Following");
            followButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        followersText=(TextView) findViewById(R.id.follow_count_tv);
        // A count of 12, for example, shows as "12 Followers".
        followersText.setText(user.getFollowers()+" Followers");
        websiteText = (TextView)findViewById(R.id.profile_intro_text);
        websiteText.setText(user.getWebsite().toString());
        websiteContainer = (RelativeLayout) findViewById(R.id.website_container);

        RippleEffect.applyRippleEffect(websiteContainer,"#88C0C0C0");
        RippleEffect.applyRippleEffect(messageButton,"#88A9F5F2");
        RippleEffect.applyRippleEffect(followButton,"#88A9F5F2");

    }

    private void loadAvatar() {
        String url = user.getProfile_picture_url();

        // A null or empty URL falls back to the placeholder avatar.
        if (url != null && url.length() > 0) {
            Log.e(getClass().getName(), "if url= " + url);
            AQuery aq = new AQuery(this);
            String amString = AmazonUtils.createAttachmentUrl(this, url).toString();

            Log.e(getClass().getName(), "if amString= " + amString);
            (aq.id(avatarImage)).image(amString, true, true, 96,
                    R.drawable.placeholder_avatar, aq.getCachedImage(R.drawable.placeholder_avatar),
                    0);
        } else {
            Log.e(getClass().getName(), "else url= " + url);
            avatarImage.setImageResource(R.drawable.placeholder_avatar);
        }
    }


    /**
     * Static accessors give the listener classes access to the activity's private fields.
     */
    public static User getCorporate(CorporateProfileActivity activity) {
        return activity.user;
    }

    public static TextView getFollowButton(CorporateProfileActivity activity) {
        return activity.followButton;
    }

    public static TextView getWebsiteView(CorporateProfileActivity activity) {
        return activity.websiteText;
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.e(getClass().getName(), " onOptionsItemSelected ");
		switch (item.getItemId()) {
		case android.R.id.home:
			Log.e(getClass().getName(), " onOptionsItemSelected home");
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void followUnfollowApi(boolean isFollow, User corporateUser) {
		Loading.show(CorporateProfileActivity.this, false, getString(R.string.please_wait));

		// Request code 5 ties this call to the check in onSuccess.
		RestCallback<FollowResponse> callback = new RestCallback<>(this, 5);
        // The first argument selects "follow" or "unfollow"; both the profile's phone and the
        // session's number get XMPP_SERVER_NAME appended.
        MainApplication.getRestClient().getApiService().followOrUnfollow((isFollow ? "follow" : "unfollow"),
                corporateUser.getPhone() + Constants.XMPP_SERVER_NAME,
                AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, callback);
	}

    @Override
    public void onSuccess(ServerResponse response) {
		if (response != null) {
			// Replies with any other request code are ignored, though the dialog below is still
			// cancelled.
			if (response.getRequestCode() == 5) {
                handleFollowResponse(response);
            }

			Loading.cancel();
		}
    }

	private void handleFollowResponse(ServerResponse response) {
		DBUtils dbUtils = DBUtils.getInstance();
		dbUtils.openDatabase();
		// Compares the reply's username with the plain phone number; when they differ, nothing is
		// updated and only the database is closed and the dialog cancelled.
		if (user.getPhone().equals(((FollowResponse)response).getUsername())) {
			// The stored flag follows the server's answer, not the request that was sent.
			if (((FollowResponse)response).isFollow()) {
				user.setFollow(true);
			}
			else {
				user.setFollow(false);
			}
			dbUtils.updateRoster(user);
			// Static flag read elsewhere to reload the followed list.
			FollowersFragment.isRefreshFollowedList = true;
		}
		dbUtils.closeDatabase();
		Loading.cancel();
	}

	@Override
	public void onFailure(ServerResponse response) {
		// Failure only dismisses the dialog; the user and database stay unchanged.
		Loading.cancel();
	}
}
