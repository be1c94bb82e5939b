/*
 * Drives the settings screens under Robolectric: the options rows and the screens they open,
 * contact sync against the backend and a fake phone book, the invite screen, app info, the web
 * view screen and the RateUs dialog. Each test starts from TestSupport.reset and a freshly
 * signed-in number. Taps go through tap, which first moves the main looper past the screens'
 * one-second tap guard. tapAndExpect then checks which activity was started and returns its intent
 * so its extras can be checked. Database reads open and close the shared DBUtils instance around
 * each query.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cynevia.im.activity.AppInfoActivity;
import com.cynevia.im.activity.ContactsHelpActivity;
import com.cynevia.im.activity.InviteAllActivity;
import com.cynevia.im.activity.OptionsActivity;
import com.cynevia.im.activity.ProfileActivity;
import com.cynevia.im.activity.WebViewActivity;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.User;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.RateUs;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import application.AppSession;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // A fresh number for each test keeps backend records stored under it, such as sent
        // invites, from mixing between tests.
        me = TestSupport.newNumber();
        TestSupport.signIn(me, "Settings User");
    }

    @Test
    public void eachOptionsRowOpensItsScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so its click listeners are
        // in place before any tap.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        tapAndExpect(options, R.id.profile_row, ProfileActivity.class);
        tapAndExpect(options, R.id.invite_row, InviteAllActivity.class);
        tapAndExpect(options, R.id.app_info_row, AppInfoActivity.class);
        // The contact-us row opens the web view screen and passes the page address in the url
        // extra.
        assertEquals("http://chatter.example/contact",
                tapAndExpect(options, R.id.contact_us_row, WebViewActivity.class).getStringExtra("url"));
        // The mode row reuses RateUs and marks the launch with the modechange extra.
        assertTrue(tapAndExpect(options, R.id.hiddenmode_row, RateUs.class).getBooleanExtra("modechange", false));
        Intent help = tapAndExpect(options, R.id.contacts_help_row, ContactsHelpActivity.class);

        // The help screen is built from the intent the options screen produced, so it receives the
        // same extras a real launch would.
        ContactsHelpActivity helpScreen = Robolectric.buildActivity(ContactsHelpActivity.class, help).setup().get();
        // The help screen's add-number button opens the web view with a different contact address
        // than the options row does.
        assertEquals("http://chatapp.example/contact",
                tapAndExpect(helpScreen, R.id.contact_help_addnumber_btn, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void syncContactsFromSettingsFillsTheContactsTable() throws Exception {
        AppSession.put("countryCode", "91");
        String friend = mobile(), stranger = mobile();
        // Only friend is registered with the backend, so only friend should come back marked as an
        // app user.
        TestSupport.register(friend, "Friend");
        // The stranger's entry is written as "+91", a space, and the number without its leading
        // "91". Sync must still store it under the full number: a mobile "9198…" is written "+91
        // 98…" and must be found again as "9198…". The session country code of 91 is what allows
        // this.
        PhoneBook.rows = new String[][]{{"Friend Book", "+" + friend}, {"Stranger", "+91 " + stranger.substring(2)}};
        // The fake provider is registered under the contacts authority, so the app's phone-book
        // queries read PhoneBook.rows.
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        View row = options.findViewById(R.id.sync_contacts_row);
        tap(row);
        // The row's click listener is removed while the sync runs, so a second tap cannot start
        // another sync.
        assertNull(shadowOf(row).getOnClickListener());
        // The app flag, not just the row's presence, shows that the backend's answer was applied.
        // The 15-second limit leaves room for the round trip.
        TestSupport.idleUntil("the contacts table", 15000, () -> contact(friend) != null && contact(friend).isApp_status());
        // The stored name comes from the phone-book row, not from the name registered with the
        // backend.
        assertEquals("Friend Book", contact(friend).getName());
        assertFalse(contact(stranger).isApp_status());
        // the row takes clicks again a second after the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(shadowOf(row).getOnClickListener());
    }

    @Test
    public void aFailedContactSyncLeavesTheRowTappable() throws Exception {
        AppSession.put("countryCode", "91");
        // The backend is pointed at an address where the sync request fails.
        TestSupport.backendAt("http://127.0.0.1:9");
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        View row = options.findViewById(R.id.sync_contacts_row);
        tap(row);
        String failed = app.getString(R.string.no_response_from_server);
        // The failure is detected only through the toast text, which is compared with the app's
        // own string resource.
        TestSupport.idleUntil("the failure", 15000, () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After a failure the listener is back without the extra second of idling that the
        // successful case needs.
        assertNotNull(shadowOf(row).getOnClickListener());
    }

    @Test
    public void inviteSendsTheTickedContactsAndTheLabelFollowsTheSelection() throws Exception {
        String ann = mobile(), ben = mobile(), cat = mobile();
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        // Three contacts are written straight into the database, so the invite screen lists a
        // known set of three rows.
        db.saveContacts(new User("Ann, Lee", "", ann, "", "user", false, false));
        db.saveContacts(new User("Ben", "", ben, "", "user", false, false));
        db.saveContacts(new User("Cat", "", cat, "", "user", false, false));
        db.closeDatabase();

        InviteAllActivity invite = Robolectric.buildActivity(InviteAllActivity.class).setup().get();
        TextView label = (TextView) invite.findViewById(R.id.inviteButton);
        assertEquals("Invite All", label.getText().toString());
        // Each tap on the root layout flips the label, and a second tap restores the starting
        // text.
        invite.findViewById(R.id.rootLayout).performClick();
        assertEquals("Skip", label.getText().toString());
        invite.findViewById(R.id.rootLayout).performClick();
        assertEquals("Invite All", label.getText().toString());
        ListView list = (ListView) invite.findViewById(R.id.listView);
        // The ListView lays out no child rows until it has been measured and laid out. 720x1280 is
        // a size large enough to show all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // With the list in its starting state, clicking position 1 (Ben) changes the label to
        // "Invite Selected". The backend later records only Ann and Cat, so Ben's click took him
        // out of the selection.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Invite Selected", label.getText().toString());

        // Sending finishes the screen at once; the toast and the backend record come later, which
        // is why the next lines wait.
        invite.findViewById(R.id.inviteButtonLayout).performClick();
        assertTrue(invite.isFinishing());
        TestSupport.idleUntil("the toast", 10000, () -> "Invite Selected Sent!".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's invite list for this user is read back in the order it was sent.
        JsonArray sent = TestSupport.get("/invites?number=" + me).getAsJsonArray("invites");
        assertEquals(2, sent.size());
        assertEquals(ann, sent.get(0).getAsJsonObject().get("number").getAsString());
        assertEquals("Ann Lee", sent.get(0).getAsJsonObject().get("name").getAsString());   // a comma in a name splits nothing
        assertEquals(cat, sent.get(1).getAsJsonObject().get("number").getAsString());
        assertEquals("Cat", sent.get(1).getAsJsonObject().get("name").getAsString());
        // once invites went out, settings no longer offers the row
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertEquals(View.GONE, options.findViewById(R.id.invite_row).getVisibility());
    }

    @Test
    public void appInfoShowsTheVersionAndOpensTermsAndPrivacy() throws Exception {
        AppInfoActivity info = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Version: 1.0", ((TextView) info.findViewById(R.id.version_tv)).getText().toString());
        // Terms and privacy both open the web view screen and differ only in the url extra.
        assertEquals("http://messenger.example/terms",
                tapAndExpect(info, R.id.terms_of_use_tv, WebViewActivity.class).getStringExtra("url"));
        assertEquals("http://messenger.example/privacy",
                tapAndExpect(info, R.id.privacy_policy_tv, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void webViewLoadsTheUrlSwitchesToThePageAndFinishesWithoutOne() {
        String url = "http://messenger.example/terms";
        // The screen takes the page address and the action bar title from the intent extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", url).putExtra("title", "Terms")).setup().get();
        WebView page = (WebView) web.findViewById(R.id.webView);
        ViewSwitcher switcher = (ViewSwitcher) web.findViewById(R.id.viewSwitcher);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("Terms", web.getSupportActionBar().getTitle().toString());
        // Child 0 of the switcher shows while the page loads, and onPageFinished switches to child
        // 1.
        assertEquals(0, switcher.getDisplayedChild());
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, url);
        assertEquals(1, switcher.getDisplayedChild());
        // Returning true means the client handles the link itself by loading it into the same
        // WebView, as the last loaded url shows.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://messenger.example/privacy"));
        assertEquals("http://messenger.example/privacy", shadowOf(page).getLastLoadedUrl());
        // Starting a new page switches back to child 0.
        client.onPageStarted(page, "http://messenger.example/privacy", null);
        assertEquals(0, switcher.getDisplayedChild());
        // A load error shows its description as a toast.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", url);
        assertEquals("host not found", ShadowToast.getTextOfLatestToast());

        // An empty url finishes the screen before anything is loaded.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", "").putExtra("title", "Terms")).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf((WebView) empty.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void modeInfoRemembersDontShowAgainAndRateUsOffersOkAndCancel() throws Exception {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        Intent modeInfo = tapAndExpect(options, R.id.hiddenmode_row, RateUs.class);
        RateUs dialog = Robolectric.buildActivity(RateUs.class, modeInfo).setup().get();
        // Launched with the mode row's intent, RateUs shows the msg extra, hides the rate cancel
        // button and starts with the don't-show-again box unticked.
        assertEquals(modeInfo.getStringExtra("msg"), ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnratecancel).getVisibility());
        assertFalse(((CheckBox) dialog.findViewById(R.id.check)).isChecked());
        // Clicking the confirm layout stores the don't-show flag in AppSession; the next dialog
        // reads it back and starts with the box ticked.
        dialog.findViewById(R.id.layout_confirm).performClick();
        assertTrue(AppSession.getBoolean(Constants.DONT_SHOW_MODE_INFO));

        RateUs again = Robolectric.buildActivity(RateUs.class, modeInfo).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.check)).isChecked());
        // OK on the mode dialog only closes it and starts no other screen.
        again.findViewById(R.id.btnrateok).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // Without the mode intent, RateUs acts as the rate dialog: the confirm layout is hidden
        // and cancel closes the dialog.
        RateUs rate = Robolectric.buildActivity(RateUs.class).setup().get();
        assertEquals(View.GONE, rate.findViewById(R.id.layout_confirm).getVisibility());
        rate.findViewById(R.id.btnratecancel).performClick();
        assertTrue(rate.isFinishing());
    }

    // ---- helpers ----

    /** Screens ignore a tap within a second of the previous one (and of start-up). */
    private static void tap(View view) {
        // idleFor moves the main looper's clock forward 1100 ms, just past the one-second guard,
        // and runs any tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    private static Intent tapAndExpect(Activity activity, int viewId, Class<?> screen) {
        tap(activity.findViewById(viewId));
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // tap started. A tap that starts nothing fails the assertNotNull.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** An Indian mobile number no other test uses. */
    private static String mobile() {
        // The first four characters of a fresh test number are replaced with "9198", so the result
        // keeps the same length and its unique tail.
        return "9198" + TestSupport.newNumber().substring(4);
    }

    /**
     * Scans all saved contacts and returns null when none has the given phone. The finally block
     * closes the database even if the scan or a cast throws.
     */
    private static User contact(String number) {
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        try {
            ArrayList<BaseModel> all = db.getContacts();
            for (BaseModel m : all)
                if (number.equals(((User) m).getPhone())) return (User) m;
            return null;
        } finally {
            db.closeDatabase();
        }
    }

    /** The device's phone book, as SyncPhoneBook reads it. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The field is static, so rows set by one test remain for later tests until replaced. Each
         * row holds a display name and then a number, in the order of the two cursor columns.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and sort order are ignored: every query returns all rows under
            // the column names display_name and data1.
            MatrixCursor cursor = new MatrixCursor(new String[]{"display_name", "data1"});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider is read-only: writes change nothing and report null or zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
