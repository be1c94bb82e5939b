/*
 * Robolectric tests that drive the profile screens, the image cropper, the image viewer, the
 * contacts adapter and UpdateProfileService, then check the results in three places: AppSession,
 * the local database through DBUtils, and a backend reached through TestSupport. setUp calls
 * TestSupport.reset() and takes a fresh number for the test's own user, and most tests then sign
 * that number in. Backend and database changes arrive later, so tests poll for them with
 * TestSupport.idleUntil under a millisecond limit. Session values and started intents are checked
 * straight away. The helpers at the bottom build pictures on disk, pick context-menu items and
 * read users back from the backend or the users table.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.Constants;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.activity.ImageCropingActivity;
import com.cynevia.im.activity.LibraryAttachmentActivity;
import com.cynevia.im.activity.OtherUserProfile;
import com.cynevia.im.activity.ProfileActivity;
import com.cynevia.im.adapter.ContactsAdapter;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.service.UpdateProfileService;
import com.cynevia.im.util.AmazonUtils;
import com.cynevia.im.util.DBUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import application.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Application context used to build intents, resolve string resources and reach the cache
     * directory.
     */
    private Application app;
    /**
     * Phone number of the test's own user, new for every test.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so the number below is drawn after the reset and each test starts
        // from the same TestSupport state.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        me = TestSupport.newNumber();
    }

    @Test
    public void savedNameAndStatusReachTheBackend() throws Exception {
        TestSupport.signIn(me, "Old Name");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Old Name", text(profile, R.id.et_profile_name));
        assertEquals(me, text(profile, R.id.tv_number_edit_profile));
        ((EditText) profile.findViewById(R.id.et_profile_name)).setText("New Name");
        ((EditText) profile.findViewById(R.id.et_status)).setText("Out fishing");
        // menuNext saves and finishes the screen. The session holds the new values as soon as the
        // click returns, while the backend copy is polled for below.
        shadowOf(profile).clickMenuItem(R.id.menuNext);
        assertTrue(profile.isFinishing());
        assertEquals("New Name", AppSession.get("name"));
        assertEquals("Out fishing", AppSession.get("status_message"));
        // Only the name is waited for. The status is read once the name has arrived, so one wait
        // covers both fields.
        TestSupport.idleUntil("the profile at the backend", 10000,
                () -> "New Name".equals(backendUser(me).get("name").getAsString()));
        assertEquals("Out fishing", backendUser(me).get("status_message").getAsString());
    }

    @Test
    public void photoPickedCroppedAndSavedGoesToS3AndRemovingItClearsIt() throws Exception {
        TestSupport.signIn(me, "Pic Owner");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Picking the folder item from the camera icon's menu must start
        // LibraryAttachmentActivity, asking for images.
        chooseFromContextMenu(profile, R.id.imgCamera, R.id.choose_from_folder);
        Intent library = shadowOf(profile).getNextStartedActivity();
        assertEquals(LibraryAttachmentActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("IMAGE", library.getStringExtra("type"));
        File picked = png(60, 40);
        // The picked file's path is handed back as the library's result under "path". The profile
        // then starts the cropper with it.
        shadowOf(profile).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("path", picked.getPath()));

        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageCropingActivity.class.getName(), crop.getComponent().getClassName());
        // The real cropper is built from the profile's crop intent, and its result code and intent
        // are passed back unchanged at the next step.
        ImageCropingActivity cropper = Robolectric.buildActivity(ImageCropingActivity.class, crop).setup().get();
        cropper.findViewById(R.id.cropButton).performClick();
        assertTrue(cropper.isFinishing());
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        String key = getString(R.string.key_full_picture_url);
        // The upload and the profile update run asynchronously, so this wait gets 20 s. The
        // backend key is expected to begin with "profile_image_".
        TestSupport.idleUntil("the upload and the profile update", 20000,
                () -> backendUser(me).get("profile_picture_url").getAsString().startsWith("profile_image_"));
        String stored = backendUser(me).get("profile_picture_url").getAsString();
        // The session stores the same key the backend returned, under key_full_picture_url.
        assertEquals(stored, AppSession.get(key));
        // the object is in S3 under that key
        assertNotNull(AmazonUtils.getAWSInstance(app).getObjectMetadata(getString(R.string.s3_bucket), stored));

        // Removing the photo is reached from the profile image's own context menu, not from the
        // camera icon.
        chooseFromContextMenu(profile, R.id.iv_profile_image, R.id.remove_photo);
        // Removal leaves an empty string, not a missing value, both at the backend and in the
        // session.
        TestSupport.idleUntil("the picture removed", 10000,
                () -> backendUser(me).get("profile_picture_url").getAsString().isEmpty() && "".equals(AppSession.get(key)));
    }

    @Test
    public void chatHeaderOpensTheOtherProfileWithItsStoredPicture() throws Exception {
        TestSupport.signIn(me, "Viewer");
        // The other user is registered with a picture key at the backend and saved as a local
        // contact, so the chat has a users row to show.
        String other = otherUserWithPicture("Other Person", "profile_image_other.png");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWith(other)).setup().get();
        chat.findViewById(R.id.chat_header).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(OtherUserProfile.class.getName(), open.getComponent().getClassName());

        OtherUserProfile profile = Robolectric.buildActivity(OtherUserProfile.class, open).setup().get();
        assertEquals("Other Person", text(profile, R.id.text_name));
        // This screen shows the other user's number with a leading "+", while the own-profile case
        // further down shows the bare number.
        assertEquals("+" + other, text(profile, R.id.text_phone));
        // The picture key is fetched from the backend after the screen opens. The wait ends when
        // the screen's user has it, and the users row must carry it too.
        TestSupport.idleUntil("the stored picture", 10000,
                () -> "profile_image_other.png".equals(OtherUserProfile.getUser(profile).getProfile_picture_url()));
        assertEquals("profile_image_other.png", usersRow(other).getProfile_picture_url());

        profile.findViewById(R.id.profileImageView).performClick();
        // The viewer is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, image).setup().get();
        // The URL tag on photoView is set only once loading begins, so it is polled until it is
        // non-null.
        TestSupport.idleUntil("the picture URL", 10000, () -> pictureUrl(viewer) != null);
        assertTrue(pictureUrl(viewer).contains("/profile_image_other.png"));

        // a contact without a picture: the initials
        String plain = otherUserWithPicture("Plain Person", "");
        // A contact saved with an empty key: once the profile settles, the text avatar is shown in
        // place of a picture.
        ChatActivity plainChat = Robolectric.buildActivity(ChatActivity.class, chatWith(plain)).setup().get();
        plainChat.findViewById(R.id.chat_header).performClick();
        OtherUserProfile noPicture = Robolectric.buildActivity(OtherUserProfile.class, shadowOf(plainChat).getNextStartedActivity()).setup().get();
        TestSupport.idleUntil("the initials", 10000, () -> noPicture.findViewById(R.id.profileTextAvatar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void otherUserProfileWithoutAUserShowsOwnSessionProfile() throws Exception {
        TestSupport.signIn(me, "Own Name");
        // Built with no intent and so no user extra, the screen falls back to the signed-in
        // session's name and number, in the action bar as well.
        OtherUserProfile own = Robolectric.buildActivity(OtherUserProfile.class).setup().get();
        assertEquals("Own Name", text(own.getSupportActionBar().getCustomView(), R.id.userNameText));
        assertEquals("Own Name", text(own, R.id.text_name));
        assertEquals(me, text(own, R.id.text_phone));
    }

    @Test
    public void cameraPhotoReachesTheCropperAfterTheProfileWasRecreated() throws Exception {
        TestSupport.signIn(me, "Camera User");
        // Registered under the "media" authority before the activity is set up.
        Robolectric.setupContentProvider(MediaTest.MediaStoreProvider.class, "media");   // scans the camera's output file
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        chooseFromContextMenu(controller.get(), R.id.imgCamera, R.id.choose_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // The activity is recreated between starting the camera and getting its result. The camera
        // file's path must therefore survive recreation.
        ProfileActivity recreated = controller.recreate().get();
        // Request code 1 arrives with null data, so the path of the photo can come only from the
        // activity's own saved state.
        shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_OK, null);
        Intent crop = shadowOf(recreated).getNextStartedActivity();
        assertEquals(ImageCropingActivity.class.getName(), crop.getComponent().getClassName());
        // The photo handed to the cropper lives in the app's internal folder.
        assertTrue(crop.getStringExtra("image").startsWith(com.cynevia.im.util.Utils.appInternalFolderPath + "/"));
    }

    @Test
    public void contactRowOpensImageActivityWithThatUsersPictureOrInitials() throws Exception {
        TestSupport.signIn(me, "Viewer");
        // The adapter is bound with a single row. Tapping it must open ImageActivity with a URL of
        // the form .../bucket/key for the row's picture.
        ImageActivity viewer = openFromContactRow(new User("Row Person", "profile_image_row.png", TestSupport.newNumber(), "", "user", false, true));
        assertTrue(pictureUrl(viewer).contains("/" + getString(R.string.s3_bucket) + "/profile_image_row.png"));

        // With a null picture the viewer shows initials: "No Picture" gives "NP".
        ImageActivity initials = openFromContactRow(new User("No Picture", null, TestSupport.newNumber(), "", "user", false, true));
        TextView letters = (TextView) initials.findViewById(R.id.topLetter);
        assertEquals(View.VISIBLE, letters.getVisibility());
        assertEquals("NP", letters.getText().toString());
    }

    @Test
    public void chatTimerRefreshesThePartnersUsersRow() throws Exception {
        TestSupport.signIn(me, "Viewer");
        String other = otherUserWithPicture("Timer Person", "profile_image_new.png");
        Robolectric.buildActivity(ChatActivity.class, chatWith(other)).setup();
        // Advancing the main looper by 4 s of simulated time lets ChatActivity's timer fire and
        // start UpdateProfileService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent start = null;
        // Every started-service intent is drained. The last one naming UpdateProfileService is
        // kept, and other services are ignored.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (UpdateProfileService.class.getName().equals(i.getComponent().getClassName())) start = i;
        assertNotNull(start);
        // The service is run by hand with flags 0 and start id 1, since Robolectric does not run
        // started services on its own.
        Robolectric.buildService(UpdateProfileService.class, start).create().startCommand(0, 1);
        TestSupport.idleUntil("the users row", 10000,
                () -> "profile_image_new.png".equals(usersRow(other).getProfile_picture_url()));
    }

    @Test
    public void profileServiceGivesEachAskedUserItsOwnPictureAndOutlivesARestartWithoutIntent() throws Exception {
        TestSupport.signIn(me, "Viewer");
        ServiceController<UpdateProfileService> service = Robolectric.buildService(UpdateProfileService.class).create();
        // A sticky restart delivers a null intent. This call must return without failing before
        // any real request is sent.
        service.get().onStartCommand(null, 0, 1); // the system restarts the sticky service with no intent
        String[] numbers = {otherUserWithPicture("First Person", "profile_image_first.png"),
                otherUserWithPicture("Second Person", "profile_image_second.png")};
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        // Each number gets a users row with an empty picture first, so the service has a row to
        // update.
        for (String number : numbers) db.saveUser(new User("Whoever", "", number, "", "user", false, true));
        db.closeDatabase();
        // both start before either answer is handled on the main thread
        for (String number : numbers)
            service.withIntent(new Intent(app, UpdateProfileService.class).putExtra(getString(R.string.param_user),
                    new User("Whoever", "", number, "", "user", false, true))).startCommand(0, 2);
        // Each row must end with its own key. If the two answers were mixed up, both rows would
        // show the same picture.
        TestSupport.idleUntil("both users rows", 10000, () -> "profile_image_first.png".equals(usersRow(numbers[0]).getProfile_picture_url())
                && "profile_image_second.png".equals(usersRow(numbers[1]).getProfile_picture_url()));
        // Once both requests are handled, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void nameFieldTakesLettersAndSpacesOnly() throws Exception {
        TestSupport.signIn(me, "Filter");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.et_profile_name);
        name.setText("Ann Lee");
        assertEquals("Ann Lee", name.getText().toString());
        // Appending a digit and then a "!" leaves "Ann Lee" unchanged: each appended character is
        // rejected.
        name.append("2");
        name.append("!");
        assertEquals("Ann Lee", name.getText().toString());
        // "R2D2" ends as an empty field, not "RD". Input holding any disallowed character is
        // dropped whole.
        name.setText("R2D2");
        assertEquals("", name.getText().toString());
    }

    @Test
    public void cropRotatesAQuarterTurnAndSavesASquareOverThePickedFile() throws Exception {
        File picked = png(60, 40);
        Intent intent = new Intent(app, ImageCropingActivity.class).putExtra("image", picked.getPath());
        long before = picked.length();
        ImageCropingActivity cropper = Robolectric.buildActivity(ImageCropingActivity.class, intent).setup().get();
        // A 60x40 picture turned right becomes 40 wide and 60 high, and turning it left returns it
        // to 60 wide.
        cropper.findViewById(R.id.rotate_right).performClick();
        assertEquals(40, shownBitmap(cropper).getWidth());
        assertEquals(60, shownBitmap(cropper).getHeight());
        cropper.findViewById(R.id.rotate_left).performClick();
        assertEquals(60, shownBitmap(cropper).getWidth());

        cropper.findViewById(R.id.cropButton).performClick();
        // The result reports success with the same path as the input. The crop is written over the
        // picked file, whose length must change.
        Intent result = shadowOf(cropper).getResultIntent();
        assertTrue(result.getBooleanExtra("success", false));
        assertEquals(picked.getPath(), result.getStringExtra("path"));
        // The crop is square whatever the picture's proportions.
        assertEquals(cropper.croppedImage.getWidth(), cropper.croppedImage.getHeight());
        assertTrue(picked.length() != before);
    }

    @Test
    public void aPictureTooSmallToCropAsksForAnotherSizeAndTheButtonTakesANewTry() throws Exception {
        // A 1x1 picture is too small to crop. The cropper shows a toast, keeps the button enabled
        // for another try and leaves no dialog showing.
        Intent intent = new Intent(app, ImageCropingActivity.class).putExtra("image", png(1, 1).getPath());
        ImageCropingActivity cropper = Robolectric.buildActivity(ImageCropingActivity.class, intent).setup().get();
        cropper.findViewById(R.id.cropButton).performClick();
        assertEquals("please resize image!", ShadowToast.getTextOfLatestToast());
        assertTrue(cropper.cropButton.isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ownProfileWithAnEmptyPickedPictureShowsTheUploadedOne() throws Exception {
        TestSupport.signIn(me, "Pic Owner");
        // The full key is set and the picked-picture key is empty, so the profile image must load
        // the uploaded picture.
        AppSession.put(getString(R.string.key_full_picture_url), "profile_image_mine.png");
        // new String("") is equal to "" but is a different object from the literal.
        AppSession.put(getString(R.string.key_picture_url), new String(""));   // as read back from storage, not the literal
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The tag's URL must end with the full key.
        assertTrue(String.valueOf(profile.findViewById(R.id.iv_profile_image).getTag(Constants.TAG_URL)).contains("/profile_image_mine.png"));
    }

    @Test
    public void standaloneProfileWillNotFinishWithoutAName() throws Exception {
        // The screen is opened standalone: only the number is in the session and the
        // who_set_profile extra is true.
        AppSession.put(com.cynevia.im.util.Constants.NUMBER, me);
        Intent intent = new Intent(app, ProfileActivity.class).putExtra(getString(R.string.who_set_profile), true);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity profile = controller.get();
        // Pressing Next without a name shows the validation_enter_name alert.
        shadowOf(profile).clickMenuItem(R.id.menuNext);
        assertEquals(getString(R.string.validation_enter_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        profile.finish();
        // An explicit finish() is also refused while the name is missing.
        assertFalse(profile.isFinishing());

        ((EditText) profile.findViewById(R.id.et_profile_name)).setText("Named Now");
        shadowOf(profile).clickMenuItem(R.id.menuNext);
        assertTrue(profile.isFinishing());
        controller.pause();
        // After a named save and pause, the session marks the contacts as synced.
        assertTrue(AppSession.getBoolean("is_contact_synced"));
    }

    // ---- helpers ----

    private String getString(int id) {
        return app.getString(id);
    }

    /**
     * Reads the text of a TextView in an activity. The overload below searches a view, such as the
     * action bar's custom view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static JsonObject backendUser(String number) throws Exception {
        // Asks the backend for one number and takes the first element of its "contacts" array. An
        // empty array makes get(0) throw.
        return TestSupport.get("/profile?number=" + number).getAsJsonArray("contacts").get(0).getAsJsonObject();
    }

    /**
     * Registers a new number under the given name and sets its backend picture key, an empty key
     * meaning no picture. It also saves the user as a local contact and returns the number.
     */
    private static String otherUserWithPicture(String name, String key) throws Exception {
        String other = TestSupport.newNumber();
        TestSupport.register(other, name);
        TestSupport.post("/profile", "number", other, "profile_image", key);
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        db.saveContacts(new User(name, "", other, "", "user", false, true));
        db.closeDatabase();
        return other;
    }

    private Intent chatWith(String other) {
        // The chat partner travels as a User under the "user" extra. Only its number matters to
        // these tests.
        return new Intent(app, ChatActivity.class)
                .putExtra("user", new User("Whoever", "", other, "Hi", "user", false, true));
    }

    private ImageActivity openFromContactRow(User contact) {
        ArrayList<BaseModel> rows = new ArrayList<>();
        rows.add(contact);
        // A bare FrameLayout is the parent and view type 0 is used. Binding position 0 and
        // clicking the row's wrapper must start ImageActivity through the application.
        ContactsAdapter adapter = new ContactsAdapter(app, rows, null);
        ViewHolderChat holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.getWraper().performClick();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        return Robolectric.buildActivity(ImageActivity.class, image).setup().get();
    }

    private static User usersRow(String number) {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        try {
            // closeDatabase runs in finally, so each open is matched by a close even when getUser
            // throws.
            return db.getUser(number);
        } finally {
            db.closeDatabase();
        }
    }

    private static String pictureUrl(ImageActivity viewer) {
        // Returns null until the viewer has started loading a picture.
        return (String) viewer.findViewById(R.id.photoView).getTag(Constants.TAG_URL);
    }

    private static Bitmap shownBitmap(ImageCropingActivity cropper) {
        // The crop view is searched for its first ImageView, whose drawable is assumed to be a
        // BitmapDrawable.
        ImageView shown = findImageView(cropper.cropImageView);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    /**
     * Depth-first search in child order. It returns the view itself if it is an ImageView, else
     * the first match among its descendants, else null.
     */
    private static ImageView findImageView(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ImageView found = findImageView(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** A real picture on disk, as the library or the camera hands over. */
    private File png(int width, int height) throws Exception {
        // The file is named .jpg but PNG bytes are written to it, so readers must go by content.
        File file = File.createTempFile("picked", ".jpg", app.getCacheDir());
        // A TYPE_INT_RGB image starts all black. Only its size matters to these tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** Taps the view, which opens its context menu, and picks the item with the given id. */
    private static void chooseFromContextMenu(Activity activity, int viewId, int itemId) {
        // Clicking the view shows its context menu as an AlertDialog whose list items are
        // MenuItems.
        activity.findViewById(viewId).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(menu);
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId() == itemId) {
                // The row is clicked by position with a null view, and the position doubles as the
                // row id.
                menu.getListView().performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no item in the menu has the requested id.
        throw new AssertionError("no such menu item");
    }
}
