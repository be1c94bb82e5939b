/*
 * Robolectric tests of the home screen's tabs and of the corporate profile, run against the XMPP
 * and REST backends that TestSupport reaches. Chats-tab tests start XMPPService by hand and have a
 * peer send a message. Contacts-tab tests feed a fake phone book through PhoneBookProvider,
 * registered for both the contacts authority and the SIM's "icc" authority, and check syncing,
 * filtering and row taps. Followers-tab tests compare the follow state on screen with the roster
 * stored through DBUtils and the backend's /trending answer. Helpers open the home screen on a
 * tab, lay lists out at a fixed size so their rows exist as views, and find rows by name.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.ContactsHelpActivity;
import com.cynevia.im.activity.CorporateProfileActivity;
import com.cynevia.im.activity.HomeActivity;
import com.cynevia.im.activity.ImageActivity;
import com.cynevia.im.adapter.ContactsAdapter;
import com.cynevia.im.async.SyncPhoneBook;
import com.cynevia.im.dto.FollowResponse;
import com.cynevia.im.fragment.ChatsFragment;
import com.cynevia.im.fragment.ContactsFragment;
import com.cynevia.im.fragment.FollowersFragment;
import com.cynevia.im.holder.ViewHolderChat;
import com.cynevia.im.model.BaseModel;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.User;
import com.cynevia.im.service.SyncContactsService;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.service.XMPPService;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.PhoneBook;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import application.AppSession;

/** The home screen's tabs (chats, contacts, followers) with the servers running, and the corporate profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Phone numbers of two corporate accounts the backend is expected to hold, and the website
     * seeded for BLUEBIRD. Their primaryIds are looked up on the backend by primaryId(), not fixed
     * here.
     */
    private static final String BLUEBIRD = "9000000002", PIXEL = "9000000003", BLUEBIRD_SITE = "https://bluebird-air.example.org";

    @Before
    public void setUp() throws Exception {
        // Each test starts from TestSupport.reset(). The static phone-book lists are cleared too,
        // since static fields survive between tests in the same JVM.
        TestSupport.reset();
        PhoneBookProvider.sim.clear();
        PhoneBookProvider.phone.clear();
        // One fake provider serves two authorities, the contacts provider and "icc"; query() tells
        // them apart by authority.
        Robolectric.setupContentProvider(PhoneBookProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneBookProvider.class, "icc");
        // The country code that phone-book numbers are read against. The contact-editor test
        // removes it to force a failed sync.
        AppSession.put("countryCode", "91");
    }

    @After
    public void tearDown() {
        // Called with null because the tests that open peers disconnect them themselves.
        TestSupport.disconnect(null);
    }

    /**
     * The Chats tab starts empty. A peer's message adds a row with a shortened preview, the
     * sender's number, an unread count of 1 and today's time, plus a notification keyed by the
     * sender's primaryId. Tapping the row opens ChatActivity for that number. A confirmed
     * long-press removes the row, the notification and the stored chat.
     */
    @Test
    public void receivedMessageIsListedOpensItsChatAndLongPressDeletesIt() throws Exception {
        String me = TestSupport.newNumber(), friend = TestSupport.newNumber();
        TestSupport.signIn(me, "Me");
        HomeActivity home = home(0);
        // HomeActivity starts XMPPService, but Robolectric only records the start, so the test
        // builds the service from that intent and runs onStartCommand itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XMPPService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(XMPPService.class, service).create().startCommand(0, 1);
        // Polls until the service has both connected and logged in.
        TestSupport.idleUntil("the XMPP login", 10000, () -> XMPPController.isConnected() && XMPPController.isloggedin());
        ChatsFragment chats = fragment(home, ChatsFragment.class);
        assertEquals(View.VISIBLE, chats.txtEmptyLitsMessage.getVisibility());

        XMPPConnection peer = TestSupport.peer(friend, "Friend");
        // The backend's primaryId for the friend; the message carries it and the notification is
        // keyed by it.
        int friendId = primaryId(friend);
        Message msg = new Message(me + Constants.XMPP_SERVER_NAME, Message.Type.chat);
        msg.setBody("Hello there, this preview is cut short");
        msg.setProperty("name", "Friend");
        msg.setProperty("primaryId", Integer.toString(friendId));
        msg.setProperty("type", "text");
        msg.setProperty("message_id", "m" + System.nanoTime());
        msg.setProperty("utime", Long.toString(System.currentTimeMillis()));
        msg.setProperty("mode", "normal");
        peer.sendPacket(msg);
        // The row appears only after the packet arrives, so the item count is polled.
        TestSupport.idleUntil("the chat row", 10000, () -> chats.recyclerView.getAdapter().getItemCount() == 1);
        // The peer is no longer needed once the row is shown.
        TestSupport.disconnect(peer);
        View row = layout(chats.recyclerView).getChildAt(0);
        assertEquals(View.GONE, chats.txtEmptyLitsMessage.getVisibility());
        // The preview keeps the first 30 characters, "Hello there, this preview is c", and appends
        // " ...".
        assertEquals("Hello there, this preview is c ...", text(row, R.id.tvText));
        assertEquals(friend, text(row, R.id.tvName));
        assertEquals("1", text(row, R.id.tvUnread));
        // A message from today shows only its time, as hh:mm followed by AM or PM.
        assertTrue(text(row, R.id.tvTime).matches("\\d\\d:\\d\\d [AP]M"));   // today: the time only
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the sender's primaryId, so it can be found here and found missing
        // after the delete.
        assertNotNull(shadowOf(notifications).getNotification(friendId));

        row.findViewById(R.id.textWrapper).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is asked for by number under "user_id" rather than by a User extra.
        assertEquals(friend, chat.getStringExtra("user_id"));

        // A long-press shows a confirmation dialog; its positive button deletes, and idle() then
        // runs the queued work.
        row.findViewById(R.id.textWrapper).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, chats.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, chats.txtEmptyLitsMessage.getVisibility());
        assertNull(shadowOf(notifications).getNotification(friendId));
        DBUtils db = open();
        assertTrue(db.getMyChat(me).isEmpty());
        db.closeDatabase();
    }

    /**
     * Contacts arrive only after the READ_CONTACTS prompt is granted. Numbers written in three
     * styles across the SIM and the phone are matched with the backend, so registered numbers list
     * first, and the search box narrows the list by name or by digits.
     */
    @Test
    public void pullToRefreshAsksForContactsThenMarksRegisteredNumbersAsUsersAndSearchNarrows() throws Exception {
        // Every mobile() number starts with 9198, so substring(2) drops the country code 91.
        String me = mobile(), ann = mobile(), bob = mobile(), cy = mobile();
        TestSupport.signIn(me, "Me");
        TestSupport.register(ann, "Ann");
        TestSupport.register(bob, "Bob");
        // bob is on the SIM in national form, with a trunk 0 in place of 91.
        PhoneBookProvider.sim.add(new String[]{"Bob Sim", "0" + bob.substring(2)});
        // ann is on the phone with "+91 ", a space, and a dash after the fifth local digit.
        PhoneBookProvider.phone.add(new String[]{"Ann Phone", "+91 " + ann.substring(2, 7) + "-" + ann.substring(7)});
        PhoneBookProvider.phone.add(new String[]{"Cy Phone", cy});
        Application app = RuntimeEnvironment.getApplication();
        // Permission is denied at first, so the pull has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        HomeActivity home = home(1);
        ContactsFragment contacts = fragment(home, ContactsFragment.class);

        // onRefresh is the callback the pull-to-refresh gesture triggers.
        contacts.onRefresh();   // the pull
        // Request code 43 marks the contacts permission request, and the same code is passed back
        // in the result below.
        assertEquals(43, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        home.onRequestPermissionsResult(43, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView list = contacts.getView().findViewById(R.id.list_row_chat);
        // Four rows: the three synced contacts and a help row at the end.
        TestSupport.idleUntil("the synced contacts", 10000, () -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, contacts.getView().findViewById(R.id.txt_empty_chat).getVisibility());
        layout(list);
        assertEquals("Ann Phone", text(list.getChildAt(0), R.id.tvName));   // users first, then the invitable
        // ann's number shows in full international form with a plus sign.
        assertEquals("+" + ann, text(list.getChildAt(0), R.id.tvText));
        assertEquals("Bob Sim", text(list.getChildAt(1), R.id.tvName));
        assertEquals("Cy Phone", text(list.getChildAt(2), R.id.tvName));
        // tvFollow is not selected for a registered number and is selected for cy, who is not
        // registered.
        assertFalse(list.getChildAt(1).findViewById(R.id.tvFollow).isSelected());
        assertTrue(list.getChildAt(2).findViewById(R.id.tvFollow).isSelected());
        // The last row is the help row, named after the app.
        assertEquals(home.getString(R.string.app_name), text(list.getChildAt(3), R.id.tvName));   // the help row

        // The search view sits in the action bar menu built for this tab.
        SearchView search = (SearchView) menu(home).findItem(R.id.action_search).getActionView();
        search.setQuery("bob", false);
        // Filtering completes asynchronously, so the count is polled.
        TestSupport.idleUntil("the filtered list", 5000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bob Sim", text(layout(list).getChildAt(0), R.id.tvName));
        // A search for cy's digits from the fifth onward must find cy alone.
        search.setQuery(cy.substring(4), false);
        TestSupport.idleUntil("the filtered list", 5000, () -> "Cy Phone".equals(text(layout(list).getChildAt(0), R.id.tvName)));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * One holder is bound to a named contact and then reused for a contact whose name equals its
     * number. The reused row must show that number once, with a plus, as its name, and leave the
     * second line empty.
     */
    @Test
    public void aRecycledContactRowSavedWithoutANameShowsItsNumberOnce() {
        ArrayList<BaseModel> all = new ArrayList<>();
        all.add(new User("Ann Lee", "", "919811111111", "", "", false, true));
        all.add(new User("919822222222", "", "919822222222", "", "", false, false));
        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), all, null);
        ViewHolderChat holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals("+919822222222", holder.getName().getText().toString());
        assertEquals("", holder.getText().getText().toString());
    }

    /**
     * In the Contacts tab, an app user's row opens a non-corporate chat, a non-user's row sends an
     * SMS invite, and the help row opens ContactsHelpActivity. The add action opens the system
     * contact editor, and returning from it with RESULT_OK starts a new phone-book sync.
     */
    @Test
    public void contactRowsOpenAChatSendAnInviteOrHelpAndAddOpensTheEditor() throws Exception {
        String ann = mobile(), cy = mobile();
        TestSupport.signIn(mobile(), "Me");
        DBUtils db = open();
        // Saved straight to the database, so the tab lists them without a sync.
        db.saveContacts(new User("Ann", "", ann, "", "", false, true));
        db.saveContacts(new User("Cy", "", cy, "", "", false, false));
        db.closeDatabase();
        // Gives the device an SMS service so the invite can be sent; see phoneWithSms.
        phoneWithSms();
        HomeActivity home = home(1);
        RecyclerView list = layout(fragment(home, ContactsFragment.class).getView().findViewById(R.id.list_row_chat));
        // Two contacts plus the help row.
        assertEquals(3, list.getAdapter().getItemCount());

        // tap() waits past the tab's one-second guard before each of these taps.
        tap(list.getChildAt(0));
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ann, ((User) chat.getSerializableExtra("user")).getPhone());
        assertFalse(chat.getBooleanExtra("corporate", true));
        tap(list.getChildAt(1));
        // The invite goes out as a multipart SMS whose parts, joined together, equal the invite
        // string, addressed to cy with a plus.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+" + cy, sms.getDestinationAddress());
        assertEquals(home.getString(R.string.invite), String.join("", sms.getParts()));
        tap(list.getChildAt(2));
        assertEquals(ContactsHelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        menu(home).performIdentifierAction(R.id.action_add_contact, 0);
        ShadowActivity.IntentForResult editor = shadowOf(home).getNextStartedActivityForResult();
        // 403 is the request code of the editor launch, and receiveResult below answers it.
        assertEquals(403, editor.requestCode);
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        assertEquals("vnd.android.cursor.dir/contact", editor.intent.getType());
        // receiveResult delivers the editor's result to HomeActivity's onActivityResult.
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK, null);   // back from the editor: a new sync
        TestSupport.idleUntil("the sync", 5000, () -> home.getString(R.string.syncContacts).equals(ShadowToast.getTextOfLatestToast()));

        PhoneBookProvider.phone.add(new String[]{"Dee", mobile()});   // without a country code no number can be read
        // commit() writes the removal at once, before the result below starts the next sync.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_session", 0).edit().remove("countryCode").commit();
        shadowOf(home).receiveResult(editor.intent, Activity.RESULT_OK, null);
        // showedToast checks every toast shown so far, not only the latest.
        TestSupport.idleUntil("the failed sync", 5000, () -> ShadowToast.showedToast(home.getString(R.string.sync_failed)));
    }

    /**
     * HomeActivity starts SyncContactsService after XMPPService. The service reads the phone book,
     * stores both contacts with ann marked as an app user and cy not, and stops itself when done.
     */
    @Test
    public void syncServiceStoresTheRegisteredNumbersAsUsersAndStops() throws Exception {
        String ann = mobile(), cy = mobile();
        TestSupport.signIn(mobile(), "Me");
        TestSupport.register(ann, "Ann");
        PhoneBookProvider.phone.add(new String[]{"Ann", ann});
        PhoneBookProvider.phone.add(new String[]{"Cy", cy});
        home(0);
        Application app = RuntimeEnvironment.getApplication();
        // The first recorded service start is XMPPService, skipped here.
        shadowOf(app).getNextStartedService();   // XMPPService
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncContactsService.class.getName(), started.getComponent().getClassName());
        // Built and started by hand, since Robolectric only records service starts.
        SyncContactsService service = Robolectric.buildService(SyncContactsService.class, started).create().startCommand(0, 1).get();
        // isStoppedBySelf turns true once the service calls stopSelf, which marks the sync as
        // finished.
        TestSupport.idleUntil("the background sync", 10000, () -> shadowOf(service).isStoppedBySelf());
        DBUtils db = open();
        List<BaseModel> rows = db.getContacts();
        db.closeDatabase();
        assertEquals(2, rows.size());
        // The registered contact comes back first.
        assertEquals(ann, ((User) rows.get(0)).getPhone());
        assertTrue(((User) rows.get(0)).isApp_status());
        assertEquals(cy, ((User) rows.get(1)).getPhone());
        assertFalse(((User) rows.get(1)).isApp_status());
    }

    /**
     * The Followers tab loads trending accounts from the backend. Following an account selects its
     * button, stores the follow in the roster and raises its follower count on the backend by one.
     * A confirmed unfollow reverses all three.
     */
    @Test
    public void trendingFillsFollowersAndFollowThenConfirmedUnfollowChangeCountAndButton() throws Exception {
        String me = TestSupport.newNumber();
        TestSupport.signIn(me, "Me");
        HomeActivity home = home(2);
        RecyclerView list = FollowersFragment.getRecyclerView(fragment(home, FollowersFragment.class));
        // Four items, with a header row at index 0.
        TestSupport.idleUntil("the trending accounts", 10000, () -> list.getAdapter().getItemCount() == 4);
        assertEquals(home.getString(R.string.header_title), text(layout(list).getChildAt(0), R.id.tvHeader));
        View row = row(list, "Pixel Daily News");
        // The follower count before any change, read from the backend's /trending list.
        int count = (int) trending(me, PIXEL, "followers");
        assertEquals(count + " followers", text(row, R.id.tvText));
        assertNotNull(row.findViewById(R.id.tvLetters).getBackground());   // no picture: initials on a colour
        TextView button = row.findViewById(R.id.tvFollow);
        assertFalse(button.isSelected());

        button.performClick();
        // The stored roster changes only when the server's reply arrives, so it is polled.
        TestSupport.idleUntil("the follow reply", 10000, () -> roster(PIXEL).isFollow());
        assertTrue(button.isSelected());
        assertEquals(true, trending(me, PIXEL, "status"));
        assertEquals(count + 1, trending(me, PIXEL, "followers"));

        // Unfollowing needs the dialog's positive button, while the follow above asked nothing.
        button.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil("the unfollow reply", 10000, () -> !roster(PIXEL).isFollow());
        assertFalse(button.isSelected());
        assertEquals(false, trending(me, PIXEL, "status"));
        assertEquals(count, trending(me, PIXEL, "followers"));
    }

    /**
     * A fetch against an unreachable address shows the no-internet toast. With the backend
     * restored, returning to the tab retries the fetch and shows four items. Returning again shows
     * three items from the stored roster, with the spinner stopped.
     */
    @Test
    public void aFailedTrendingFetchIsRetriedWhenTheTabReturnsAndTheStoredRosterStopsTheSpinner() throws Exception {
        TestSupport.signIn(TestSupport.newNumber(), "Me");
        // Points the REST client at an address the trending fetch fails on.
        TestSupport.backendAt("http://127.0.0.1:9");
        HomeActivity home = home(2);
        TestSupport.idleUntil("the failed fetch", 10000, () -> ShadowToast.showedToast(home.getString(R.string.toastNoInternet)));
        TestSupport.backendAt(home.getString(R.string.rest_base_url));
        FollowersFragment followers = fragment(home, FollowersFragment.class);
        // Leaving and re-entering the tab is what triggers the retry.
        awayAndBack(home);
        TestSupport.idleUntil("the trending accounts", 10000,
                () -> FollowersFragment.getRecyclerView(followers).getAdapter().getItemCount() == 4);
        awayAndBack(home);
        assertEquals(3, FollowersFragment.getRecyclerView(followers).getAdapter().getItemCount());   // the stored roster
        // The spinner must not be left running when the list came from the stored roster.
        assertFalse(FollowersFragment.getRefreshLayout(followers).isRefreshing());
    }

    /**
     * With two accounts in the roster, a search for "BLUE" keeps only the BLUEBIRD account, so
     * matching ignores case, and an empty query brings both back. The counts are read right after
     * setQuery with no waiting.
     */
    @Test
    public void followersSearchNarrowsTheRosterAndClearingRestoresIt() throws Exception {
        TestSupport.signIn(TestSupport.newNumber(), "Me");
        seedRoster();
        HomeActivity home = home(2);
        RecyclerView list = FollowersFragment.getRecyclerView(fragment(home, FollowersFragment.class));
        assertEquals(2, list.getAdapter().getItemCount());
        SearchView search = (SearchView) menu(home).findItem(R.id.search).getActionView();
        search.setQuery("BLUE", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bluebird Airways", text(layout(list).getChildAt(0), R.id.tvName));
        search.setQuery("", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Tapping a roster row opens CorporateProfileActivity for that account. It shows the name,
     * follower count and website, and its message, follow, website and avatar controls each start
     * the expected activity or request.
     */
    @Test
    public void corporateProfileShowsTheAccountAndMessageFollowWebsiteAndAvatarWork() throws Exception {
        String me = TestSupport.newNumber();
        TestSupport.signIn(me, "Me");
        seedRoster();
        HomeActivity home = home(2);
        RecyclerView list = FollowersFragment.getRecyclerView(fragment(home, FollowersFragment.class));
        row(list, "Bluebird Airways").findViewById(R.id.textWrapper).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CorporateProfileActivity.class.getName(), open.getComponent().getClassName());

        CorporateProfileActivity profile = Robolectric.buildActivity(CorporateProfileActivity.class, open).setup().get();
        // The name sits in the action bar's custom view, not in the activity's content.
        assertEquals("Bluebird Airways", text(profile.getSupportActionBar().getCustomView(), R.id.name_text));
        // 7 is the follower count seeded for BLUEBIRD.
        assertEquals("7 Followers", text(profile.getWindow().getDecorView(), R.id.follow_count_tv));
        assertEquals(BLUEBIRD_SITE, text(profile.getWindow().getDecorView(), R.id.profile_intro_text));

        profile.findViewById(R.id.message_btn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("corporate", false));
        // For a corporate chat, "user_id" carries the account's primaryId as a string, whereas the
        // Chats tab puts a phone number there.
        assertEquals(Integer.toString(primaryId(BLUEBIRD)), chat.getStringExtra("user_id"));
        assertEquals(BLUEBIRD, ((User) chat.getSerializableExtra("user")).getPhone());

        TextView follow = profile.findViewById(R.id.follow_btn);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The label switches before the server answers; the roster is then polled for the
        // confirmed follow.
        assertEquals("Following", follow.getText().toString());
        TestSupport.idleUntil("the follow reply", 10000, () -> roster(BLUEBIRD).isFollow());
        assertEquals(true, trending(me, BLUEBIRD, "status"));
        // A static flag on FollowersFragment tells the tab to reload when it is shown again.
        assertTrue(FollowersFragment.isRefreshFollowedList);   // the Followers tab reloads on its return

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the site's VIEW intent, so the intent resolves on
        // Robolectric's otherwise empty package manager.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(BLUEBIRD_SITE)), browser);
        profile.findViewById(R.id.website_container).performClick();
        Intent site = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(BLUEBIRD_SITE, site.getDataString());

        profile.findViewById(R.id.avatar_image).performClick();
        Intent image = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(BLUEBIRD, ((User) image.getSerializableExtra(profile.getString(R.string.otherUser))).getPhone());
        // The extra marks the picture as another user's profile picture.
        assertTrue(image.getBooleanExtra(profile.getString(R.string.IS_OTHER_USER_PROFILE_PIC_CONTACT), false));
    }

    // ---- rules ----

    @Test
    public void phoneBookKeepsMobilesInInternationalFormAndTheFirstNameOfANumber() throws Exception {
        // SyncPhoneBook keeps only mobile numbers, rewritten as international digits, and for a
        // number listed twice it keeps the SIM entry's name over the phone entry's. Landlines, the
        // user's own number and short numbers are dropped.
        String me = mobile(), ann = mobile(), bob = mobile(), cy = mobile();
        // The user's own number is set so the sync can leave it out.
        AppSession.put(Constants.NUMBER, me);
        PhoneBookProvider.sim.add(new String[]{"Sim Ann", "0" + ann.substring(2)});      // trunk 0 → country code
        PhoneBookProvider.phone.add(new String[]{"Phone Ann", "+" + ann});               // same number: SIM name kept
        PhoneBookProvider.phone.add(new String[]{"Bob", "0091-" + bob.substring(2)});    // 00 prefix
        // cy with the local part in brackets and a dash: digits 2 to 4, then 5 to 7, then the
        // rest.
        PhoneBookProvider.phone.add(new String[]{"Cy", "+91 (" + cy.substring(2, 5) + ") " + cy.substring(5, 8) + "-" + cy.substring(8)});
        PhoneBookProvider.phone.add(new String[]{"Office", "+91 11 2345 6789"});         // a landline is left out
        PhoneBookProvider.phone.add(new String[]{"Me", me});                              // so is the own number
        PhoneBookProvider.phone.add(new String[]{"Short", "12345"});
        // Kept by reference: the wait below ends when getPhone_book returns a different map
        // object, that is, once the scan has replaced it.
        HashMap<String, String> before = PhoneBook.getPhone_book();
        new SyncPhoneBook(RuntimeEnvironment.getApplication(), 13).execute();
        TestSupport.idleUntil("the scan", 5000, () -> PhoneBook.getPhone_book() != before);
        Map<String, String> expected = new HashMap<>();
        expected.put(ann, "Sim Ann");
        expected.put(bob, "Bob");
        expected.put(cy, "Cy");
        assertEquals(expected, PhoneBook.getPhone_book());
    }

    @Test
    public void chatListPreviewsTheNewestMessageWhicheverSideWroteIt() throws Exception {
        AppSession.put(Constants.NUMBER, "919800000010");
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        db.saveUser(new User("Asha", "", "919800000011", "", "", false, true, 6));
        String[][] rows = {{"919800000010", "919800000011", "hello"}, {"919800000011", "919800000010", "hi"},
                {"919800000010", "919800000011", "bye"}};
        for (int i = 0; i < rows.length; i++) {
            TextMsg msg = new TextMsg(rows[i][0], rows[i][1], 6, Long.toString(1000L * (i + 1)));
            msg.setMsgContent(rows[i][2]);
            msg.setChatID("newest-" + i);
            db.saveChat(msg);
        }
        // getMyChat takes my own number and returns one entry per conversation.
        java.util.List<com.cynevia.im.model.Chat> chats = db.getMyChat("919800000010");
        db.closeDatabase();
        assertEquals(1, chats.size());
        assertEquals("bye", chats.get(0).getText());
    }

    /**
     * "LEE" finds the named contact ignoring case, "09811" with a leading 0 still finds
     * 919811111111, and "98222" finds the contact saved without a name. "zed" finds nothing, and
     * an empty query restores all three, with each contact counted once.
     */
    @Test
    public void contactFilterMatchesNameOrNumberIgnoringCaseAndALeadingZeroAndListsEachOnce() throws Exception {
        ArrayList<BaseModel> all = new ArrayList<>();
        all.add(new User("Ann Lee", "", "919811111111", "", "", false, true));
        all.add(new User("919822222222", "", "919822222222", "", "", false, false));   // saved without a name
        all.add(new User("Bob", "", "919833333333", "", "", false, false));
        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication(), all, null);
        assertEquals(1, filter(adapter, "LEE"));
        assertEquals(1, filter(adapter, "09811"));
        assertEquals(1, filter(adapter, "98222"));
        assertEquals(0, filter(adapter, "zed"));
        assertEquals(3, filter(adapter, ""));
    }

    /**
     * From the seeded roster, the followed account is listed first with its button selected, and
     * cancelling the unfollow dialog keeps the follow. Follow replies change only the account they
     * name: a follow reply for BLUEBIRD selects its button, while an unfollow reply for an unknown
     * number leaves PIXEL followed. The profile then shows "Following" for PIXEL.
     */
    @Test
    public void followStateMapsToTheButtonsAndOnlyTheAnsweredAccountChanges() throws Exception {
        TestSupport.signIn(TestSupport.newNumber(), "Me");
        seedRoster();
        HomeActivity home = home(2);
        FollowersFragment followers = fragment(home, FollowersFragment.class);
        RecyclerView list = FollowersFragment.getRecyclerView(followers);
        assertEquals("Pixel Daily News", text(layout(list).getChildAt(0), R.id.tvName));   // followed ones first
        View pixel = row(list, "Pixel Daily News").findViewById(R.id.tvFollow);
        assertTrue(pixel.isSelected());
        assertFalse(row(list, "Bluebird Airways").findViewById(R.id.tvFollow).isSelected());

        pixel.performClick();   // unfollowing asks first; cancelling keeps the follow
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pixel.isSelected());

        // onSuccess is called directly with built replies, so no network request is involved.
        followers.onSuccess(followReply(BLUEBIRD, true));
        followers.onSuccess(followReply("9000000099", false));
        assertTrue(row(list, "Bluebird Airways").findViewById(R.id.tvFollow).isSelected());
        assertTrue(row(list, "Pixel Daily News").findViewById(R.id.tvFollow).isSelected());
        assertTrue(roster(BLUEBIRD).isFollow() && roster(PIXEL).isFollow());

        // The profile is opened with the stored roster User as its "user" extra.
        CorporateProfileActivity profile = Robolectric.buildActivity(CorporateProfileActivity.class,
                new Intent(home, CorporateProfileActivity.class).putExtra("user", roster(PIXEL))).setup().get();
        assertEquals("Following", ((TextView) profile.findViewById(R.id.follow_btn)).getText().toString());
    }

    // ---- helpers ----

    /** The phone book that SyncPhoneBook reads: SIM entries (icc/adn) and the Phone provider's rows. */
    public static class PhoneBookProvider extends ContentProvider {
        /**
         * Rows are {name, number}. They are static so a test can fill them before Robolectric
         * queries the provider.
         */
        static final List<String[]> sim = new ArrayList<>(), phone = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // "icc" queries get the SIM's column names and all others get the Phone provider's
            // display_name and data1. Projection, selection and sort order are ignored.
            boolean isSim = "icc".equals(uri.getAuthority());
            MatrixCursor cursor = new MatrixCursor(isSim ? new String[]{"name", "number"} : new String[]{"display_name", "data1"});
            for (String[] row : isSim ? sim : phone) cursor.addRow(row);
            return cursor;
        }

        /**
         * The other operations do nothing, because the phone book is only read.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** A fresh number that libphonenumber takes for an Indian mobile (the sync keeps only those). */
    private static String mobile() {
        // Keeps the digits of newNumber() after its first four and puts 9198 in front, so the
        // result has the same length and begins with the country code 91.
        return "9198" + TestSupport.newNumber().substring(4);
    }

    /** The home screen, switched to a tab by tapping it. */
    private static HomeActivity home(int tab) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Selects the tab, then runs the main looper so the tab's fragment is attached before
        // returning.
        home.tabLayout.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** To the Chats tab, which ends the Followers tab's view, and back to Followers. */
    private static void awayAndBack(HomeActivity home) {
        // Tab 0 (Chats), then tab 2 (Followers), each followed by idle() so the fragment lifecycle
        // callbacks run.
        home.tabLayout.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        home.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(HomeActivity home, Class<T> type) {
        // Returns the first attached fragment of the requested type; if none is attached, the
        // AssertionError names the type.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " in the pager");
    }

    /** The options menu as the action bar built it for the shown tab. */
    private static Menu menu(HomeActivity home) {
        // Runs the main looper first, so the shown tab's menu has been built into the toolbar.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    /** Lays a list out at phone size so its rows exist as views. */
    private static RecyclerView layout(RecyclerView list) {
        // Measures at exactly 720 × 1280 and lays out at that size. Without this, the list has no
        // child views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View row(RecyclerView list, String name) {
        layout(list);
        // Only the rows the layout created are searched, so a wanted row must fit within the
        // 1280-pixel height.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tvName);
            if (shown != null && name.equals(shown.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps a contact row; the tab ignores a tap within a second of the last one. */
    private static void tap(View row) {
        // Advances the main looper's clock by two seconds, past the one-second guard, before
        // tapping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row.findViewById(R.id.textWrapper).performClick();
    }

    /** Robolectric's device has no SMS service (divideMessage asks it for the subscription): give it one. */
    private static void phoneWithSms() throws Exception {
        // Turns on the messaging feature, then registers a dynamic-proxy ISms binder under "isms".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
        // The proxy answers asBinder with a new Binder, methods returning int with 1, methods
        // returning boolean with false, and any other method with null.
        Object service = java.lang.reflect.Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[]{sms},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) service);
        // Marks the service available so lookups of "isms" find it.
        ShadowServiceManager.setServiceAvailability("isms", true);
    }

    private static int filter(ContactsAdapter adapter, String query) throws Exception {
        // A one-element array lets the lambda set the flag. The filter reports back
        // asynchronously, and the count is read only after it has done so.
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        TestSupport.idleUntil("the filter", 5000, () -> done[0]);
        return adapter.getItemCount();
    }

    private static DBUtils open() {
        // Callers must close the returned database themselves.
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        return db;
    }

    /** Two corporates in the roster (so the tab needs no fetch): Pixel Daily News followed, Bluebird Airways not. */
    private static void seedRoster() throws Exception {
        DBUtils db = open();
        // The primaryIds come from the backend, so the roster entries match the real accounts.
        // BLUEBIRD is seeded with the 7 followers that the profile test expects to see.
        db.saveRoster(new User("Bluebird Airways", "", BLUEBIRD, "", "Travel", false, true, primaryId(BLUEBIRD), "", BLUEBIRD_SITE, 7));
        db.saveRoster(new User("Pixel Daily News", "", PIXEL, "", "News", true, true, primaryId(PIXEL), "", "https://pixeldaily.example.net", 12));
        db.closeDatabase();
    }

    private static User roster(String phone) {
        DBUtils db = open();
        try {
            // Reads the stored roster entry and closes the database even if the read throws.
            return db.getRoster(phone);
        } finally {
            db.closeDatabase();
        }
    }

    private static int primaryId(String phone) throws Exception {
        // Takes the first contact in the backend's /profile answer for this number and returns its
        // primary_id as an int.
        return TestSupport.get("/profile?number=" + phone).getAsJsonArray("contacts").get(0)
                .getAsJsonObject().get("primary_id").getAsInt();
    }

    /** A field of a corporate account as the backend lists it for me: "status" (I follow it) or "followers". */
    private static Object trending(String me, String phone, String field) throws Exception {
        // Scans /trending for my full ID. "status" is read as a boolean and any other field as an
        // int, so callers compare against Boolean or Integer values.
        for (JsonElement e : TestSupport.get("/trending?jid=" + me + Constants.XMPP_SERVER_NAME).getAsJsonArray("contacts")) {
            JsonObject account = e.getAsJsonObject();
            if (phone.equals(account.get("phone").getAsString()))
                return field.equals("status") ? (Object) account.get(field).getAsBoolean() : (Object) account.get(field).getAsInt();
        }
        // An account missing from the list fails the test.
        throw new AssertionError("no trending account " + phone);
    }

    private static FollowResponse followReply(String phone, boolean follow) {
        // A FollowResponse naming the account and its follow state, with request code 5.
        FollowResponse reply = new FollowResponse();
        reply.setUsername(phone);
        reply.setFollow(follow);
        reply.setRequestCode(5);
        return reply;
    }
}
