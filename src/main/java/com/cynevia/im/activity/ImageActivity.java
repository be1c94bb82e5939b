/*
 * Displays one image full screen in a zoomable PhotoView, and chooses the source from the intent
 * extras. If none of the three profile-picture flags is set, it shows a chat attachment: a remote
 * key turned into a URL, a local file, or a default drawable. If any flag is set, it uses the
 * profile URL stored on the passed User, or fetches a fresh one from the server by phone number
 * (request code 14). onSuccess writes that URL back to the database and then displays it.
 * otherUser is shared state: loadProfileImage sets it, and onSuccess and displayProfileImage
 * depend on it having been set first.
 */
package com.cynevia.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import application.MainApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cynevia.im.R;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.Utils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class ImageActivity extends ParentActivity implements ServerConnectionListener {
    private PhotoView photoView;
    /**
     * Width of the default display in pixels, passed to AQuery as the target width so attachments
     * are decoded no wider than the screen.
     */
    private int screenWidth;

    private PermissionsManager permissionsManager;

    public static Bitmap imageBitmap = null;
    /**
     * Set only on the profile-picture paths; it stays null when an attachment is shown.
     */
    private User otherUser;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        permissionsManager = PermissionsManager.getInstance(this);

        screenWidth = displaymetrics.widthPixels;
        setContentView(R.layout.activity_image);

        photoView = (PhotoView) findViewById(R.id.photoView);
        photoView.setZoomable(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The attachment path runs only when all three profile flags are false; any one true goes
        // to loadProfileImage. getExtras() is dereferenced directly, so the intent must carry
        // extras.
        if (!getIntent().getExtras().getBoolean(MainApplication.getAppContext().getString(R.string.IS_PROFILE_PIC)) && !getIntent().getExtras().getBoolean(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC)) && !getIntent().getExtras().getBoolean(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC_CONTACT))) {
            BitmapAjaxCallback cb = new BitmapAjaxCallback();
            // Asks AQuery to rotate the decoded bitmap by its stored orientation so photos appear
            // upright.
            cb.rotate(true);
            AQuery aQuery = new AQuery(this);
            if (!getIntent().getExtras().getBoolean("default")) {
                if (!getIntent().getExtras().getBoolean("local")) {
                    // "fileName" holds a storage key here; AmazonUtils builds the full URL, memory
                    // and file caching are on, and broken_image is the fallback if loading fails.
                    aQuery.id(photoView).progress(progressBar).
                            image(AmazonUtils.createAttachmentUrl(this, getIntent().getExtras().getString("fileName")).toString(),
                                    true,
                                    true,
                                    screenWidth, R.drawable.broken_image, cb);
                } else {
                    // In the local case the same "fileName" extra is a filesystem path rather than
                    // a key.
                    aQuery.id(photoView).progress(progressBar).image(new File(getIntent().getExtras().getString("fileName").toString()), true, screenWidth, cb);
                }
            } else {
                // In the default case "fileName" is read as an int, and only the value 8 shows
                // broken_image; any other value leaves the view empty.
                if (getIntent().getExtras().getInt("fileName") == 8) {
                    aQuery.id(photoView).progress(progressBar).image(R.drawable.broken_image);
                }
            }
        } else {
            loadProfileImage();
        }
    }

    private void loadProfileImage() {
        // All profile paths dereference otherUser, so the intent must include this serialized
        // extra.
        otherUser = (User) getIntent().getSerializableExtra(getString(R.string.otherUser));
        // For a contact the stored URL is shown at once with no network call; the other two flags
        // fetch a fresh URL by phone number.
        if (getIntent().getBooleanExtra(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC_CONTACT), false)) {
            displayProfileImage(otherUser.getProfile_picture_url());
        } else {
            Log.e(getClass().getName(), "loadProfileImage otherUser.getPhone()=" + otherUser.getPhone());
            // 14 is the request code of the profile lookup, checked again in onSuccess
            RestCallback callback = new RestCallback(this, 14);
            // The reply arrives asynchronously in this activity's onSuccess or onFailure through
            // the RestCallback.
            MainApplication.getRestClient().getApiService().getProfile(otherUser.getPhone(), callback);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_image, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu reuses the options menu resource.
        getMenuInflater().inflate(R.menu.menu_image, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        // The cast runs before the request code check, so every response delivered here must be a
        // ContactsResponse.
        String profileImage = ((ContactsResponse) response).getProfile_image();
        Log.e(getClass().getName(), "onSuccess ((ContactsResponse) response).getProfile_image() =" + profileImage);
        if (response.getRequestCode() == 14) {
            DBUtils dbUtils = DBUtils.getInstance();
            dbUtils.openDatabase();
            // The fetched URL replaces the in-memory one whichever flag is set, so the display
            // below always uses the fresh value.
            otherUser.setProfile_picture_url(profileImage);
            // For the user's own picture the user row is updated; for another user's picture the
            // contact row is. An exception from either update is ignored, so the image is still
            // displayed.
            if (getIntent().getExtras().getBoolean(MainApplication.getAppContext().getString(R.string.IS_PROFILE_PIC))) {

                try {
                    dbUtils.updateUser(otherUser);
                } catch (Exception ex) {
                }
            } else if (getIntent().getExtras().getBoolean(MainApplication.getAppContext().getString(R.string.IS_OTHER_USER_PROFILE_PIC))) {

                try {
                    dbUtils.updateContact(otherUser);
                } catch (Exception ex) {
                }
            }
            displayProfileImage(otherUser.getProfile_picture_url());
            // Closes the database opened above, after the display call.
            dbUtils.closeDatabase();

        }

    }

    @Override
    public void onFailure(ServerResponse response) {

    }

    private void displayProfileImage(String profileImageUrl) {
        String profileImage = AmazonUtils.createAttachmentUrl(this, profileImageUrl).toString();
        // A null URL, or one equal to "blank_string_key" ignoring case, shows an initials badge
        // instead of loading an image.
        if (profileImageUrl != null && !"blank_string_key".equalsIgnoreCase(profileImageUrl)) {
            photoView.setVisibility(View.VISIBLE);
            AQuery aQuery = new AQuery(this);
            BitmapAjaxCallback cb = new BitmapAjaxCallback();
            cb.rotate(true);
            cb.fallback(R.drawable.broken_image);
            // The cached broken_image is preset so the view shows it while the download runs.
            cb.preset(aQuery.getCachedImage(R.drawable.broken_image));
            aQuery.id(photoView).progress(progressBar).image(profileImage, true, true, photoView.getWidth(), R.drawable.broken_image, cb);
        } else {
            // The progress bar is hidden by hand here because no AQuery load is started to hide
            // it.
            progressBar.setVisibility(View.GONE);
            TextView topLetter = (TextView) findViewById(R.id.topLetter);
            topLetter.setVisibility(View.VISIBLE);
            // The initials come from the name, and the badge colour comes from changeBackground
            // given the phone string.
            topLetter.setText(Utils.parseLettersFromName(otherUser.getName()));
            Utils.changeBackground(topLetter, otherUser.getPhone());
            // For the two help-account names the initials and colour are replaced with "?" and a
            // fixed colour; getName() must not be null.
            if (otherUser.getName().equals("CYNEVIA-HELP") || otherUser.getName().equals("Contacts Help")) {
                topLetter.setText(Utils.parseLettersFromName("?"));
                Utils.changeBackground(topLetter, "#41b0e5");
            }


        }
    }

}
