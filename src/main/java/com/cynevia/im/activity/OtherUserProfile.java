/*
 * Profile screen for either another user or the signed-in user. Another user arrives as a
 * serializable User extra; the signed-in user is built from AppSession values. onCreate reads the
 * user first, then finds and fills the views. For another user, the name comes from the local
 * contacts database and the picture from the server under request code 14. For the signed-in user,
 * the stored full profile URL is shown if present, otherwise the thumbnail or a letter avatar.
 */
package com.cynevia.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppSession;
import application.MainApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cynevia.im.R;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.RippleEffect;
import com.cynevia.im.util.Utils;

import unnamed.OtherProfileAvatarClickListener;
import unnamed.OtherProfileBackClickListener;
import unnamed.OtherProfilePhotoClickListener;

public class OtherUserProfile extends ParentActivity  implements ServerConnectionListener {
    private TextView nameView;
    private TextView statusView;
    private  boolean fromContact;
    private ImageView photoView;
    private TextView phoneView;
    private User user;
    PermissionsManager permissionsManager;

    public static User getUser(OtherUserProfile profile) {
        return profile.user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.profile_bar);

        // Must run before the title is set below, which dereferences user.
        readUserFromIntent();

        TextView textview = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.userNameText);
        textview.setText(user.getName().toString());
        initViews();


    getSupportActionBar().getCustomView().findViewById(R.id.profile_back_button).setOnClickListener(new OtherProfileBackClickListener(this));
        RippleEffect.applyRippleEffect(getSupportActionBar().getCustomView().findViewById(R.id.profile_back_button),"#88A9F5F2",30);
        applyTypefaces();
        nameView.clearFocus();
        permissionsManager = PermissionsManager.getInstance(this);
    }

    private void initViews() {
        photoView = (ImageView) this.findViewById(R.id.profileImageView);
        photoView.setOnClickListener(new OtherProfileAvatarClickListener(this));
        nameView = (TextView) this.findViewById(R.id.text_name);




        if(fromContact) {

        }

        statusView = (TextView) this.findViewById(R.id.text_status);
        phoneView = (TextView) this.findViewById(R.id.text_phone);

        populateProfile();
    }

    private void applyTypefaces() {

        nameView.setTypeface(Constants.TYPEFACE);
        phoneView.setTypeface(Constants.TYPEFACE);
        statusView.setTypeface(Constants.TYPEFACE);
    }

    private void readUserFromIntent() {
        Bundle extras = getIntent().getExtras();
        // fromContact is true only when the extra holds a User; otherwise user is the signed-in
        // user, built from the session.
        user = (User) getIntent().getSerializableExtra("otherUser");
        if(user != null) {
            fromContact = true;
        } else {
            user = new User(AppSession.get("name"), AppSession.get(getString(R.string.profile_image_url_thumb)), AppSession.get(Constants.NUMBER), AppSession.get("status_message"), "user", false, true);
        }
    }

    private void populateProfile() {
        // fromContact picks the source of each field: the User from the intent, or the session
        // values.
        String name = fromContact ? user.getName() : AppSession.get("name");
        String phone = fromContact ? user.getPhone() : AppSession.get(Constants.NUMBER);
        String status = fromContact ? user.getStatus_message() : AppSession.get("status_message");

        if(name.toString().equalsIgnoreCase("" + phone)) {

        }

        DBUtils dbUtils = DBUtils.getInstance();
        // The database is opened just for the name lookup and closed once the name is shown.
        dbUtils.openDatabase();
        // A contact's name shown is the one stored in the local database for its phone; your own
        // is the session name. It also overwrites user's name.
        String contactNamefromDB = fromContact ? dbUtils.getContactName(user.getPhone()) : name;
        // The name stored on user now matches the one displayed, so it is also used for the avatar
        // letters and written by updateUser or saveUser. For example, a 30-character name becomes
        // its first 21 characters plus "...", 24 in all, while names of 22 to 24 characters are
        // shown whole.
        user.setName(contactNamefromDB);

        // Long names are cut to 21 characters followed by an ellipsis
        if(contactNamefromDB.length()>24 )
            nameView.setText(contactNamefromDB.substring(0,21)+"...".trim());
        else
            nameView.setText(contactNamefromDB.trim());
        dbUtils.closeDatabase();

        // A status that is empty after trimming, or equal to the marker blank_string_key, is
        // replaced by a default message; the setText after the block writes that same text again.
        if(status.toLowerCase().toLowerCase().trim().length() <= 0 || status.equalsIgnoreCase("blank_string_key")){
            status = "Hey there i am using CHATTER ;)";
            statusView.setText("Hey there i am using CHATTER ;)");

        }
        statusView.setText(status);
        if(fromContact) {
            statusView.setEnabled(false);
        }

        String primaryTextColor = AppSession.getInt("primaryId") + getString(R.string.primary_color_suffix);
        String thumbnail = AppSession.get(getString(R.string.profile_image_url_thumb));
        ((TextView) this.findViewById(R.id.text_phone)).setText((fromContact ? ("+" + user.getPhone()) : AppSession.get(Constants.NUMBER)) + "");

        // Only another user's picture comes from the server; it is drawn when onSuccess receives
        // request code 14.
        if(fromContact) {
            fetchProfileFromServer();
        } else {
            // A stored full-size profile URL wins over the thumbnail; an empty or missing one
            // falls back to loadProfileImage.
            if (!"".equals(AppSession.get(getString(R.string.profile_url), "")) && AppSession.get(getString(R.string.profile_url), "") != null) {
                loadImageInto(photoView, AppSession.get(getString(R.string.profile_url), ""));
            } else {
                loadProfileImage(thumbnail);
            }
        }

    }

    private void loadProfileImage(String thumbnail) {
        String url = AmazonUtils.createAttachmentUrl(this, thumbnail).toString();

        // A null or blank_string_key thumbnail shows a text avatar of the user's letters, coloured
        // from the phone number, in place of the photo.
        if(thumbnail == null || "blank_string_key".equalsIgnoreCase(thumbnail)) {

            TextView textView = ((TextView)this.findViewById(R.id.profileTextAvatar));
            textView.setVisibility(View.VISIBLE);
            textView.setText(Utils.parseLettersFromName(user.getName()));
            Utils.changeBackground(textView, user.getPhone());
            textView.setOnClickListener(new OtherProfilePhotoClickListener(this));

        } else {
            photoView.setVisibility(View.VISIBLE);
            AQuery aQuery = new AQuery(this);
            BitmapAjaxCallback callback = new BitmapAjaxCallback();
            // AQuery rotates the bitmap by its EXIF data, presets the cached unknown_icon and
            // falls back to it on failure. The image call enables memory and file caching and
            // targets the view's current width.
            callback.rotate(true);
            callback.fallback(R.drawable.unknown_icon);
            Bitmap placeHolderBitmap = aQuery.getCachedImage(R.drawable.unknown_icon);
            callback.preset(placeHolderBitmap);
            aQuery.id(photoView).image(url, true, true, photoView.getWidth(), R.drawable.unknown_icon, callback);
        }
    }

    private void loadImageInto(ImageView imageView, String url) {
        BitmapAjaxCallback callback = new BitmapAjaxCallback();
        callback.rotate(true);
        AQuery aQuery = new AQuery(MainApplication.getAppContext());
        aQuery.id(imageView).image(url, true, true, 600, R.drawable.unknown_icon, callback);
    }




    private void fetchProfileFromServer() {
        RestCallback callback = new RestCallback(this, 14);
        MainApplication.getRestClient().getApiService().getProfile(user.getPhone(), callback);
    }


    @Override
    public void onSuccess(ServerResponse response) {
        if(response.getRequestCode() == 14) {
            DBUtils dbUtils = DBUtils.getInstance();
            dbUtils.openDatabase();
            // The reply is cast to ContactsResponse and its image becomes the user's picture; when
            // updateUser returns false, saveUser is called instead.
            user.setProfile_picture_url(((ContactsResponse) response).getProfile_image());
            if (!dbUtils.updateUser(user)) dbUtils.saveUser(user);
            dbUtils.closeDatabase();
            loadProfileImage(user.getProfile_picture_url());

        } else if(response.getRequestCode() == 7) {
            // Request code 7 stores the returned image as the session thumbnail; a null or empty
            // one also clears the full profile URL, so the thumbnail path is used next time.
            AppSession.put(getString(R.string.profile_image_url_thumb), ((ContactsResponse)response).getProfile_image());
            if("".equals(((ContactsResponse) response).getProfile_image()) || ((ContactsResponse) response).getProfile_image() == null) {
                AppSession.put(getString(R.string.profile_url), "");
            }
        }

        Loading.cancel();
    }

    @Override
    public void onFailure(ServerResponse response) {
        Loading.cancel();
        // A failed request 7 stores null as the profile URL; for any other code, onFailure only
        // cancels the loading indicator.
        if(response.getRequestCode() == 7) {
            AppSession.put(getString(R.string.profile_url) , null);
        }
    }
}
