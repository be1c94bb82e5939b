/*
 * Shows and edits a profile: the signed-in user's name, status, phone and picture from AppSession,
 * or, when an otherUser extra is passed, that user's details with editing turned off. onCreate
 * reads the extras, binds and fills the views, then wires the picture clicks. A new picture comes
 * from the library screen (request 0) or the camera (request 1) and goes through
 * ImageCropingActivity (request 97). It is then uploaded by UploadTask, and onDone sends the
 * profile update. Server replies are told apart by request code in onSuccess and onFailure: 7 for
 * profile updates, 14 for fetching the other user's profile.
 */
package com.cynevia.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import application.AppSession;
import application.FontsOverride;
import application.MainApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cynevia.im.R;
import com.cynevia.im.async.UploadTask;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.AsyncListener;
import com.cynevia.im.listener.ProgressListener;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.Dialog;
import com.cynevia.im.util.KeyBoard;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.Utils;

import java.io.File;
import java.net.URL;
import java.util.Date;

import unnamed.ProfileLoadRunnable;
import unnamed.ProfileNameInputFilter;

public class ProfileActivity extends ParentActivity implements View.OnClickListener, AsyncListener, ProgressListener, ServerConnectionListener {


	/**
	 * Static bridge so code outside the class can reach the private loadImageInto.
	 */
	public static void showImageIn(ProfileActivity profileActivity, ImageView profileImage, String imgUrl) {
		profileActivity.loadImageInto(profileImage, imgUrl);
	}

	/**
	 * Static bridge to the private loadAttachmentImage, which fills profileImage from an
	 * attachment key.
	 */
	public static void showProfileImage(ProfileActivity profileActivity, String url) {
		profileActivity.loadAttachmentImage(url);
	}

	public static boolean isOtherUser(ProfileActivity profileActivity) {
		return profileActivity.hasOtherUser;
	}

	/**
	 * Static bridge to fetchProfile; it needs otherUser to be set, so it only works in other-user
	 * mode.
	 */
	public static void refreshProfile(ProfileActivity profileActivity) {
		profileActivity.fetchProfile();
	}

	public static ImageView getProfileImageView(ProfileActivity profileActivity) {
		return profileActivity.profileImage;
	}


	/**
	 * Read from the extra keyed by R.string.who_set_profile and left false when there are no
	 * extras. When true, menu_profile is used, there is no up arrow, and onPause marks contacts as
	 * synced.
	 */
	private boolean standalone;

	private ImageView profileImage;
	private EditText nameField;
	private EditText statusField;
	private TextView phoneText;
	/**
	 * File the camera app writes into; it is set just before the camera launches and is read back
	 * when request 1 returns.
	 */
	private String capturePath;
	private PermissionsManager permissionsManager;
	/**
	 * Context item chosen while storage permission was missing; onRequestPermissionsResult replays
	 * it for request 45.
	 */
	private int pendingContextItemId;
	private boolean hasOtherUser;
	private User otherUser;
	/**
	 * Set once a cropped image is being uploaded, so the request-97 result does not open the crop
	 * screen again; populateFields and updateProfile reset it.
	 */
	private boolean imageDirty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may outlive this instance; its photo path comes back with the state.
		if (savedInstanceState != null)
			capturePath = savedInstanceState.getString("capturePath");

		setContentView(R.layout.activity_profile_details);

		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#eceff1")));

		// Must run before initUIComponents, which reads standalone and hasOtherUser and, through
		// populateFields, otherUser.
		readExtras();

		initUIComponents();

		addListeners();


		applyFonts();

		permissionsManager = PermissionsManager.getInstance(this);

	}

	private void readExtras() {
		Bundle extras = getIntent().getExtras();

		String who = getString(R.string.who_set_profile);
		if (extras != null) {
			standalone = extras.getBoolean(who);
			if (!standalone) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}

		// With no otherUser extra, hasOtherUser stays false and the screen edits the signed-in
		// user's own profile.
		otherUser = (User) getIntent().getSerializableExtra("otherUser");

		if (otherUser != null)
			hasOtherUser = true;
	}

	private void applyFonts() {
		nameField.setTypeface(Constants.TYPEFACE);
		phoneText.setTypeface(Constants.TYPEFACE);
		statusField.setTypeface(Constants.TYPEFACE);

		FontsOverride.setActionModeTitle(
				(String) getSupportActionBar().getTitle(),
				getSupportActionBar());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Standalone mode gets menu_profile; otherwise the status field is shown, and the home
		// menu is added only for the user's own profile, so another user's profile gets no menu
		// items.
		if (standalone)
			getMenuInflater().inflate(R.menu.menu_profile, menu);
		else {
			findViewById(R.id.et_status).setVisibility(View.VISIBLE);
			if (!hasOtherUser)
				getMenuInflater().inflate(R.menu.home, menu);
		}
		return true;
	}

	private void populateFields() {
		imageDirty = false;
		String defaultName = "No Name";

		// Each value comes from otherUser in other-user mode, or from the session keys otherwise.
		String name = hasOtherUser ? otherUser.getName() : AppSession.get("name");
		String status = hasOtherUser ? otherUser.getStatus_message() : AppSession.get("status_message");

		String phone = hasOtherUser ? otherUser.getPhone() : AppSession.get(Constants.NUMBER);

		// A name equal to the phone number is replaced, e.g. name "5551234" with phone "5551234"
		// shows "No Name"; "" + phone turns a null phone into "null" for this comparison.
		if (name.toString().equalsIgnoreCase("" + phone)) {
			name = defaultName;
		}

		String default_status = "Hey there i am using Talkbox ;)";

		// An empty or whitespace-only status, or the literal "blank_string_key", falls back to the
		// default text; the setText below then writes the same value again.
		if (status.toLowerCase().toLowerCase().trim().length() <= 0
				|| status.equalsIgnoreCase("blank_string_key")) {
			status = default_status;
			statusField.setText(default_status);
		}

		statusField.setText(status);
		if (hasOtherUser) {
			statusField.setEnabled(false);
		}


		String imgStr = getString(R.string.key_full_picture_url);
		// In both modes this is the session's full picture URL, and it is what ProfileLoadRunnable
		// receives.
		String profileImageUrl = AppSession.get(imgStr);

		((TextView) findViewById(R.id.tv_number_edit_profile))
				.setText("" + (hasOtherUser ? otherUser.getPhone() : AppSession.get(Constants.NUMBER)));

		// The name field is filled only for a non-null, non-empty name other than
		// "blank_string_key"; otherwise it keeps its layout text.
		if (name != null && !name.equals("blank_string_key")
				&& name.length() > 0) {
			nameField.setText(name);
		}
		// Runs on the calling thread, not a new one
		Thread thread = new Thread(new ProfileLoadRunnable(this, profileImageUrl));
		thread.run();
	}

	private void loadAttachmentImage(String imgStr) {
		// The stored value is a key that AmazonUtils turns into a full attachment URL before
		// loading.
		URL imgUrl = AmazonUtils.createAttachmentUrl(this, imgStr);
		String url = imgUrl.toString();
		AQuery aqPic = new AQuery(this);

		BitmapAjaxCallback bcb = new BitmapAjaxCallback();
		bcb.bitmap(null);
		bcb.rotate(true);
		bcb.fallback(R.drawable.default_image2);
		Bitmap icon = aqPic.getCachedImage(R.drawable.default_image2);
		bcb.preset(icon);

		// AQuery caches the image in memory and on file, scales to the view's current width, shows
		// the cached default_image2 while loading, and uses it as the fallback on failure.
		aqPic.id(profileImage).image(url, true, true, profileImage.getWidth(), R.drawable.default_image2, bcb);
		bcb.run();
	}

	/**
	 * Loads a path or URL into any image view through the application context, caching both ways
	 * at a 600 px target width with default_image2 as the fallback.
	 */
	private void loadImageInto(ImageView imageView, String imagePath) {
		BitmapAjaxCallback bcb = new BitmapAjaxCallback();
		bcb.rotate(true);
		new AQuery(MainApplication.getAppContext())
				.id(imageView)
				.image(imagePath, true, true, 600,
						R.drawable.default_image2, bcb);
		bcb.run();
	}

	private void saveProfile(boolean finishActivity) {

		// When offline, only a toast is shown and nothing is saved, not even to the session.
		if (!ConnectionDetector
				.isConnectingToInternet(MainApplication.getAppContext())) {

			Toast.makeText(getApplicationContext(),
					MainApplication.getAppContext().getString
							(R.string.no_internet_connection),
					Toast.LENGTH_SHORT).show();

		} else {
			String imgStr = getString(R.string.key_full_picture_url);
			// Sends the stored full picture URL unchanged, so a plain save never changes the
			// picture.
			updateProfile(AppSession.get(imgStr), finishActivity);
		}
	}

	private void updateProfile(String profileImage, boolean finishActivity) {
		// Runs only if the trimmed name is non-empty; otherwise the validation dialog below is
		// shown and nothing is sent.
		if (nameField.getText().toString().trim().toString().length() > 0) {
			String name = "" + nameField.getEditableText().toString();
			String number = AppSession.get(Constants.NUMBER);
			String status = "" + statusField.getText().toString();

			// Set values in the session
			AppSession.put("name", name);
			AppSession.put("status_message", status);
			AppSession.put("init", false);

			RestCallback<ContactsResponse> profileCallback = new
					RestCallback<ContactsResponse>(this, 7);
			MainApplication.getRestClient().getApiService().updateProfile(number, name, status, profileImage,
					profileCallback);

			AmazonUtils.setCacheTime(1296000L);
			imageDirty = false;
			if (finishActivity) {
				// The name was just stored in the session, so the finish override lets the screen
				// close.
				onBackPressed();
				Toast.makeText(this, "Profile Updated", Toast.LENGTH_SHORT).show();
			}

		} else {
			Dialog.NetworkFailure(this, "Talkbox",
					getString
							(R.string.validation_enter_name));
		}
	}

	/**
	 * Request code 14; the reply updates otherUser in onSuccess, so otherUser must not be null
	 * here.
	 */
	private void fetchProfile() {
		RestCallback<ContactsResponse> profileCallback =
				new RestCallback<ContactsResponse>(
						this, 14);

		MainApplication.getRestClient().getApiService().getProfile(otherUser.getPhone(), profileCallback);
	}

	protected void initUIComponents() {
		if (!standalone) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
		}
		profileImage = (ImageView) findViewById(R.id.iv_profile_image);
		nameField = (EditText) findViewById(R.id.et_profile_name);
		if (hasOtherUser)
			nameField.setEnabled(false);
		statusField = (EditText) findViewById(R.id.et_status);
		// ProfileNameInputFilter becomes the only filter on the name field, replacing any set in
		// the layout.
		if (!standalone)
			findViewById(R.id.et_status).setVisibility(View.VISIBLE);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new ProfileNameInputFilter(this);
		nameField.setFilters(filters);
		phoneText = (TextView) findViewById(R.id.tv_number_edit_profile);
		// Runs last because it writes into every view found above.
		populateFields();
	}

	protected void addListeners() {
		// Only the user's own profile makes the picture and camera icon clickable; for another
		// user the camera icon is hidden and the picture does nothing on click.
		if (!hasOtherUser) {
			if (profileImage != null)
				profileImage.setOnClickListener(this);
			((ImageView) findViewById(R.id.imgCamera)).setOnClickListener(this);
		} else {
			((ImageView) findViewById(R.id.imgCamera)).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuNext:
				saveProfile(true);
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// The item is also passed to the parent class after handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_profile_image:
			case R.id.imgCamera:
				// The view is registered on each click so the menu can open at once;
				// onCreateContextMenu decides which items it shows.
				registerForContextMenu(view);
				openContextMenu(view);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File imageFile = null;
		String imagePath = "";
		if (resultCode == Activity.RESULT_OK) {
			// The library screen returns the chosen file in a "path" extra; a null or empty path
			// leaves imageFile null, so no crop starts.
			if (requestCode == 0) {
				// selected attachment
				Bundle bundle = data.getExtras();
				imagePath = bundle.getString("path");
				if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
					imageFile = new File(imagePath);
				}
			} else if (requestCode == 1) {
				imagePath = capturePath;
				imageFile = new File(capturePath);
			} else if (requestCode == 97) {
				// Cropped image returned
				String imagePat = data.getStringExtra("path");
				boolean success = data.getBooleanExtra("success", false);
				if (imagePat.length() > 0 && success) {
					imageFile = new File(imagePat);
					uploadProfileImage(imageFile);
					imageDirty = true;
					AppSession.put(getString(R.string.key_picture_url), imageFile.getPath().toString());
				}
			}
			// Trace: camera result (1) sets imageFile with imageDirty false, so the crop opens
			// with 97; when it returns, the upload sets imageDirty true, so the crop is not opened
			// again.
			if (imageFile != null && !imageDirty) {
				Intent i = new Intent(MainApplication
						.getAppContext(), ImageCropingActivity.class);
				i.putExtra("image", imagePath);
				//Go to crop image
				startActivityForResult(i, 97);
			}
		}
	}

	/**
	 * Shows the local file in profileImage at once, then uploads it; onDone gets the uploaded
	 * path.
	 */
	private void uploadProfileImage(File imageFile) {
		AQuery aqPic = new AQuery(this);
		BitmapAjaxCallback bcb = new BitmapAjaxCallback();
		bcb.rotate(true);
		Bitmap icon = aqPic.getCachedImage(R.drawable.default_image2);
		bcb.preset(icon);
		aqPic.id(profileImage).image(imageFile, true, profileImage.getWidth(), bcb);
		// E.g. primaryId 42, time 1000 and file crop.jpg give "profile_image_42_1000_crop.jpg";
		// the millisecond time keeps repeated uploads from sharing a name.
		String filename = "profile_image" + "_" + AppSession
				.getInt("primaryId") + "_" + Long.toString(
				new Date().getTime()) + "_" + imageFile.getName();
		Log.d("ProfileImage", filename);
		// The activity serves as all three listeners, so progress and completion come back to this
		// class.
		UploadTask profilePictureUploader = new UploadTask(getString(R
				.string.profile_pic_bucket), filename, this, this, this, null, -1, -1, true, "", "");
		profilePictureUploader.execute(new File[]{imageFile});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation while the camera app is in front.
		outState.putString("capturePath", capturePath);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (standalone) {
			AppSession.put("is_contact_synced", true);
		}
	}

	@Override
	public void onStarted(int requestId) {

	}

	/**
	 * A failed upload changes nothing. On success the returned path becomes the full picture URL,
	 * and a profile update (code 7) is sent without closing the screen, provided the name field is
	 * not empty.
	 */
	@Override
	public void onDone(boolean isSuccess, String data, String path, int requestId) {
		if (!isSuccess) return;
		AppSession.put(getString(R.string.key_full_picture_url), path);
		if (nameField.getText().length() > 0) {
			updateProfile(path, false);
		}

		// The toast is shown even when the name is empty and no update was sent.
		Toast.makeText(this, "Profile image updated ", Toast.LENGTH_SHORT).show();


	}

	@Override
	public void onProgressStart(int requestId) {

	}

	@Override
	public void onProgressReceived(int requestId, int progress) {

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
	                                View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater mi = getMenuInflater();
		String profileImage = getString(R.string.key_full_picture_url);
		// A stored full picture URL gets the menu with a remove option; an empty or null one gets
		// the default menu.
		if (!"".equals(AppSession.get(profileImage))
				&& AppSession.get(profileImage) != (null))
			mi.inflate(R.menu.menu_context_profile, menu);
		else
			mi.inflate(R.menu.menu_context_profile_default, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem mi) {
		boolean canRead = permissionsManager.hasPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		boolean canWrite = permissionsManager.hasPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Permission is requested only when neither read nor write is granted; holding either one
		// is enough to go ahead.
		if (!canRead && !canWrite) {
			String permissions[] = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE};
			//To Ask OR get All Required Permissions
			permissionsManager.getPermissionifNotAvailble(permissions, 45);
			// Remembered so the action can run after the grant arrives for request 45.
			pendingContextItemId = mi.getItemId();
		} else
			handleContextAction(mi.getItemId());
		return super.onContextItemSelected(mi);
	}

	private void handleContextAction(final int id) {
		switch (id) {
			case R.id.choose_from_folder:
				Intent intent = new Intent(this,
						LibraryAttachmentActivity.class);
				intent.putExtra("type", com.code.filechooser.utils.Constants.Type.IMAGE.toString());
				// tells the library screen it was opened from the profile page
				intent.putExtra("isProfilePic", true);
				startActivityForResult(intent, 0);
				break;
			case R.id.choose_camera:
				// E.g. the app folder + "/" + current milliseconds + the jpg extension; missing
				// parent folders are created so the camera can write the file.
				capturePath = Utils.appInternalFolderPath
						+ "/" + new Date().getTime()
						+ getString(R.string.jpg_extension);
				File capturedImage = new File(capturePath);
				File parent = capturedImage.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				Intent camera_intent = new
						Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT set, the photo is saved to the file, so onActivityResult reads
				// capturePath instead of the returned intent.
				camera_intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(capturedImage));
				startActivityForResult(camera_intent, 1);
				break;
			case R.id.remove_photo:
				// reset to the default picture and clear it on the server
				AppSession.put("default", true);
				final String name = "" + nameField.getEditableText().toString();
				final String number = AppSession.get(Constants.NUMBER);
				// The status sent comes from the session, not from the status field, so unsaved
				// status edits are not sent.
				String status = AppSession.get("status_message");


				// Set values in the session
				AppSession.put("name", name);
				AppSession.put("init", false);
				AppSession.put(getString(R.string.key_picture_url), "");
				// Shows the now-empty picture path, then tells the server with an empty image
				// string under request code 7.
				loadImageInto(profileImage, AppSession.get(getString(R.string.key_picture_url), ""));

				RestCallback<ContactsResponse> profileCallback =
						new RestCallback<ContactsResponse>(
								this, 7);

				MainApplication.getRestClient().getApiService().updateProfile(number, name, status, "",
						profileCallback);
		}
	}

	@Override
	public void onSuccess(ServerResponse response) {
		// Code 14: the fetched picture URL is written into otherUser, saved through DBUtils
		// between open and close, and then loaded into the view.
		if (response.getRequestCode() == 14) {
			DBUtils dbUtils = DBUtils.getInstance();
			dbUtils.openDatabase();
			otherUser.setProfile_picture_url(((ContactsResponse) response).getProfile_image());
			dbUtils.saveUser(otherUser);
			dbUtils.closeDatabase();
			loadAttachmentImage(otherUser.getProfile_picture_url());
		} else if (response.getRequestCode() == 7) {
			// Code 7: the server's image becomes the full picture URL; an empty or null one also
			// clears the local picture URL.
			AppSession.put(getString(R.string.key_full_picture_url), ((ContactsResponse) response).getProfile_image());
			if ("".equals(((ContactsResponse) response).getProfile_image()) || ((ContactsResponse) response).getProfile_image() == null) {
				AppSession.put(getString(R.string.key_picture_url), "");
			}
		}
	}

	@Override
	public void onFailure(ServerResponse response) {
		// Only profile updates clear the local picture URL on failure; code-14 failures are
		// ignored.
		if (response.getRequestCode() == 7) {
			AppSession.put(getString(R.string.key_picture_url), "");
		}
	}

	/**
	 * Only finishes once a usable name has been saved.
	 */
	@Override
	public void finish() {
		String name = AppSession.get("name");
		// Back navigation and post-save closing do nothing while no name is stored;
		// "blank_string_key" counts as no name.
		if (name != null && !name.isEmpty() && !name.equals("blank_string_key")) {
			super.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The name field takes focus while the keyboard stays hidden.
		nameField.requestFocus();
		KeyBoard.hide(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case 45: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only the first result is checked, which is WRITE_EXTERNAL_STORAGE, the first
					// permission in the request array.
					handleContextAction(pendingContextItemId);
				}
				return;
			}
		}
	}

}
