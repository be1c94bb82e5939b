/*
 * Robolectric tests of one-to-one chat against a live XMPP peer. They cover sending from
 * ChatActivity, receiving into an open chat or into a notification, storing and later delivering
 * offline messages, typing and mode notices, and deleting and paging the history. Unit checks
 * cover sorting, status ticks, pending-row queries and date display. Each test starts from
 * TestSupport.reset(), then either signs in with a peer account through signInWithPeer and calls
 * XMPPController.connect() and login() itself, or seeds the database through seed(). Packets the
 * peer receives collect in atPeer and are found by their "type" property, while packets it sends
 * are built by fromPeer.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.activity.HomeActivity;
import com.cynevia.im.activity.PushActivity;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.NotificationMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.User;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.SortedArrayList;
import com.cynevia.im.util.TimeUtil;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import application.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Each ChatActivity controller built through chatController is added here, so tearDown can
     * hand all of them to TestSupport.closeChats, including a chat reopened from a notification
     * intent.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();
    /**
     * Packets that reach the peer account. The list is handed to TestSupport.signInWithPeer and
     * scanned by received() while a test waits. A copy-on-write list can be iterated while another
     * thread adds to it without a ConcurrentModificationException.
     */
    private final List<Message> atPeer = new CopyOnWriteArrayList<>();
    /**
     * Set by signInWithPeer. Tests that never call it leave peer null when tearDown passes it on.
     */
    private XMPPConnection peer;
    /**
     * Set by signInWithPeer to a new number, or by seed() to a fixed one.
     */
    private String peerNumber;

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test method, so every test begins from TestSupport.reset()
        // whatever order the tests run in.
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Runs after each test, a failing one included, and closes the recorded chats together
        // with the peer.
        TestSupport.closeChats(chats, peer);
    }

    /**
     * Sends a text through the real input box and send button, then checks the packet the peer
     * gets. The body, the sender's name and primaryId, and a message_id and utime equal to the
     * chat ID and time of the row on screen are all checked. The stored row must then turn SENT.
     */
    @Test
    public void textSentFromTheChatReachesThePeerWithItsPropertiesAndTurnsSent() throws Exception {
        signInWithPeer();
        XMPPController.connect();
        XMPPController.login();
        ChatActivity chat = openChat(peerUser());

        // A single typed character must already make the chat send a "typing" packet. Waiting for
        // it before the full text checks the typing notice on its own, not as a side effect of the
        // send.
        ChatActivity.getMessageInput(chat).setText("h");
        TestSupport.idleUntil("typing at the peer", 10000, () -> received("typing") != null);
        ChatActivity.getMessageInput(chat).setText("hello there");
        // The send fires on the button's ACTION_UP; see send().
        send(chat);
        // The text arrives over the peer's connection asynchronously, so the test polls with a
        // ten-second limit instead of asserting at once.
        TestSupport.idleUntil("the text at the peer", 10000, () -> received("text") != null);
        // Read only after the text has arrived, when the sent row is the newest one shown.
        BaseMessageModel row = TestSupport.lastShown(chat);
        Message m = received("text");
        assertEquals("hello there", m.getBody());
        assertEquals("Me", m.getProperty("name"));
        assertEquals(Integer.toString(AppSession.getInt("primaryId")), m.getProperty("primaryId"));
        assertEquals(row.getChatID(), m.getProperty("message_id"));
        assertEquals(row.getMsgtime(), m.getProperty("utime"));
        assertEquals("normal", m.getProperty("mode"));
        // The input box is emptied once the text has gone out.
        assertEquals("", ChatActivity.getMessageInput(chat).getText().toString());
        // The SENT status is polled separately, because it is set after the packet leaves.
        // newestStored reads the row back from the database, not from the screen.
        TestSupport.idleUntil("the row marked sent", 5000, () -> TestSupport.newestStored(peerNumber).getMsgStatus() == Constants.SENT);
    }

    /**
     * With the chat in the foreground, a peer message goes into its list and raises no
     * notification. Once the chat is paused, the next message raises one. Tapping it leads through
     * PushActivity to a chat rebuilt from the stored history.
     */
    @Test
    public void peerMessageLandsInTheOpenChatAndNotifiesOnceTheChatIsClosed() throws Exception {
        signInWithPeer();
        XMPPController.connect();
        XMPPController.login();
        ActivityController<ChatActivity> open = chatController(peerUser());
        ChatActivity chat = open.get();

        // fromPeer gives the packet primaryId 7 and the name "Peer", matching peerUser().
        peer.sendPacket(fromPeer("text", "first", "m1"));
        TestSupport.idleUntil("the message in the chat", 10000, () -> ChatActivity.getMessages(chat).size() == 1);
        assertEquals("first", TestSupport.lastShown(chat).getBody());
        // The status line reads "Online" once the peer has been heard from.
        assertEquals("Online", ChatActivity.getStatusView(chat).getText().toString());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is raised while a chat with this sender is resumed.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // pause() moves the chat out of the resumed state, which is what lets the second message
        // notify.
        open.pause();
        peer.sendPacket(fromPeer("text", "second", "m2"));
        TestSupport.idleUntil("the notification", 10000, () -> shadowOf(nm).getAllNotifications().size() == 1);
        // The title comes from the packet's name property and the text from its body.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Peer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("second", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap opens PushActivity, which opens home and then this chat, read from the database
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushActivity.class.getName(), tap.getComponent().getClassName());
        // setup() takes PushActivity through create, start and resume, and it starts the next
        // activities during that.
        PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
        // Each getNextStartedActivity call takes the next intent PushActivity started, so the two
        // asserts consume both of them.
        Intent toChat = shadowOf(push).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
        // The reopened chat is built from the tap's intent alone, so its contact and its two
        // messages must come from what was stored.
        ChatActivity reopened = chatController(toChat).get();
        assertEquals(peerNumber, ChatActivity.getContact(reopened).getPhone());
        assertEquals(2, ChatActivity.getMessages(reopened).size());
        assertEquals("second", TestSupport.lastShown(reopened).getBody());
        // A received row is stored as DELIVERED.
        assertEquals(Constants.DELIVERED, TestSupport.lastShown(reopened).getMsgStatus());
    }

    /**
     * Five messages sent before the app's user connects must all be in the database after
     * connect() and login().
     */
    @Test
    public void everyMessageAPeerSentWhileSignedOutIsStoredAtLogin() throws Exception {
        signInWithPeer();
        for (int k = 0; k < 5; k++)
            peer.sendPacket(fromPeer("text", "offline " + k, "o" + k));
        Thread.sleep(500); // the server keeps them for the signed-out user
        XMPPController.connect();
        XMPPController.login();
        DBUtils db = DBUtils.getInstance();
        // The database is opened and closed inside each poll, so no handle stays open between
        // checks or after a timeout.
        TestSupport.idleUntil("all five stored", 10000, () -> {
            db.openDatabase();
            try {
                return db.getMSGCount(peerNumber) == 5;
            } finally {
                db.closeDatabase();
            }
        });
    }

    /**
     * Two senders give two notifications. Each is looked up by its sender's primaryId (7 for the
     * usual peer, 8 for the second), and each tap intent must lead to that sender's own number.
     */
    @Test
    public void eachNotificationOpensItsOwnSendersChat() throws Exception {
        signInWithPeer();
        String secondNumber = TestSupport.newNumber();
        // A second peer account. It is not kept in the peer field, so the finally block below
        // disconnects it.
        XMPPConnection second = TestSupport.peer(secondNumber, "Second");
        try {
            XMPPController.connect();
            XMPPController.login();
            peer.sendPacket(fromPeer("text", "from the first", "n1"));
            Message other = fromPeer("text", "from the second", "n2");
            // fromPeer always writes primaryId 7, so the second sender's packet is given 8 to tell
            // the two apart.
            other.setProperty("primaryId", "8");
            second.sendPacket(other);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            TestSupport.idleUntil("two notifications", 10000, () -> shadowOf(nm).getAllNotifications().size() == 2);
            // Each pair is {notification id, expected phone}, where the id is the primaryId the
            // packet carried.
            String[][] senders = {{"7", peerNumber}, {"8", secondNumber}};
            for (String[] sender : senders) {
                // getSavedIntent reads back the intent that the notification's PendingIntent was
                // built from.
                Intent tap = shadowOf(shadowOf(nm).getNotification(Integer.parseInt(sender[0])).contentIntent).getSavedIntent();
                PushActivity push = Robolectric.buildActivity(PushActivity.class, tap).setup().get();
                // The first activity PushActivity starts carries the sender as a serialized User
                // under "user".
                assertEquals(sender[1], ((User) shadowOf(push).getNextStartedActivity().getSerializableExtra("user")).getPhone());
            }
        } finally {
            TestSupport.disconnect(second);
        }
    }

    /**
     * A typing packet shows "typing..." in the status line for a limited time. A mode packet adds
     * a notice row to the conversation.
     */
    @Test
    public void peerTypingShowsInTheStatusLineAndAModeChangeAddsItsNotice() throws Exception {
        signInWithPeer();
        XMPPController.connect();
        XMPPController.login();
        ChatActivity chat = openChat(peerUser());

        // With a null message ID, fromPeer leaves out message_id, utime and mode.
        peer.sendPacket(fromPeer("typing", "ab", null));
        TestSupport.idleUntil("typing...", 10000, () -> "typing...".contentEquals(ChatActivity.getStatusView(chat).getText()));
        // Advancing the main looper's clock by four seconds runs the delayed work that restores
        // "Online", without sleeping in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Online", ChatActivity.getStatusView(chat).getText().toString());

        // The mode travels in the "mode" property. It is set here because fromPeer adds it only
        // when a message ID is given.
        Message mode = fromPeer("mode", null, null);
        mode.setProperty("mode", "spy");
        peer.sendPacket(mode);
        // The notice is the only row in this chat, so its arrival shows as a list size of 1.
        TestSupport.idleUntil("the mode notice", 10000, () -> ChatActivity.getMessages(chat).size() == 1);
        assertEquals("notify", TestSupport.lastShown(chat).getMsgtype());
        // A "spy" mode is announced with a notify row whose text mentions "incognito".
        assertTrue(((NotificationMsg) TestSupport.lastShown(chat)).getNotificationContent().contains("incognito"));
    }

    /**
     * A text sent before connecting stays SENDING and never reaches the peer. After login it goes
     * out with the message_id of the row on screen, turns SENT both on screen and in the database,
     * and carries a retry count of 1.
     */
    @Test
    public void textWrittenOfflineGoesOutAfterLogin() throws Exception {
        signInWithPeer();
        ChatActivity chat = openChat(peerUser());
        ChatActivity.getMessageInput(chat).setText("while offline");
        send(chat);
        // A short real-time wait, so any send attempt made without a connection would already have
        // happened before the checks.
        Thread.sleep(300);
        assertEquals(Constants.SENDING, TestSupport.newestStored(peerNumber).getMsgStatus());
        assertTrue(atPeer.isEmpty());

        XMPPController.connect();
        XMPPController.login();
        TestSupport.idleUntil("the pending text at the peer", 10000, () -> received("text") != null);
        assertEquals("while offline", received("text").getBody());
        assertEquals(TestSupport.lastShown(chat).getChatID(), received("text").getProperty("message_id"));
        TestSupport.idleUntil("the row marked sent", 5000, () -> TestSupport.lastShown(chat).getMsgStatus() == Constants.SENT
                && TestSupport.newestStored(peerNumber).getMsgStatus() == Constants.SENT);
        // One send at login leaves the retry count at 1.
        assertEquals(1, TestSupport.newestStored(peerNumber).getRetry());
    }

    /**
     * Two outgoing rows at the same time: "tried four times", stored SENT with retry 4, and
     * "fresh", stored SENDING with retry 0. After login, the first text to reach the peer must be
     * "fresh".
     */
    @Test
    public void loginSendsNoTextAgainThatWasTriedFourTimes() throws Exception {
        signInWithPeer();
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        // The peer is saved as a user before the chat rows that refer to it.
        db.saveUser(peerUser());
        String me = AppSession.get(Constants.NUMBER), now = Long.toString(System.currentTimeMillis());
        for (String body : new String[]{"tried four times", "fresh"}) {
            TextMsg m = new TextMsg(me, peerNumber, 7, now);
            m.setMsgContent(body);
            // The body doubles as the chat ID, so the two rows get distinct IDs.
            m.setChatID(body);
            m.setMsgStatus(body.equals("fresh") ? Constants.SENDING : Constants.SENT);
            m.setRetry(body.equals("fresh") ? 0 : 4);
            db.saveChat(m);
        }
        db.closeDatabase();
        XMPPController.connect();
        XMPPController.login();
        // pending rows go out in stored order, so the first text to arrive tells
        TestSupport.idleUntil("a pending text at the peer", 10000, () -> received("text") != null);
        assertEquals("fresh", received("text").getBody());
    }

    /**
     * Three outgoing rows from me: a SENDING text at time 100, a SENT image at 100 and a SENT
     * image at 300. With a limit of 200, both pending queries find two rows with the text first,
     * and the image at 300 lies past the limit.
     */
    @Test
    public void timedPendingListAndCountHoldMyUnsentRowsUpToTheTime() {
        String me = "919000000001", other = "919000000002";
        AppSession.put(Constants.NUMBER, me);
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        db.saveUser(new User("Peer", "", other, "", "", false, true, 2));
        TextMsg text = new TextMsg(me, other, 2, "100");
        text.setMsgContent("unsent");
        BaseMessageModel[] rows = {text, new ImageMsg(me, other, 2, "100"), new ImageMsg(me, other, 2, "300")};
        for (BaseMessageModel m : rows) {
            // The chat ID is type plus time, so the two rows at time 100 still get different IDs.
            m.setChatID(m.getMsgtype() + m.getMsgtime());
            // Each image row gets its own file name built from its time.
            if (m instanceof ImageMsg) ((ImageMsg) m).setAmazonName("image_" + m.getMsgtime() + ".jpg");
            // Only the text row is SENDING; both images are saved as SENT.
            m.setMsgStatus(m.getMsgtype().equals("text") ? Constants.SENDING : Constants.SENT);
            db.saveChat(m);
        }
        List<BaseMessageModel> pending = db.getAllPendingMessages(200);
        assertEquals(2, pending.size());
        assertEquals("unsent", pending.get(0).getBody());
        assertEquals(2, db.getPendingMessagesCount(200));
        db.closeDatabase();
    }

    /**
     * Deleting the conversation from the menu asks for confirmation. Confirming empties both the
     * shown list and this contact's rows in the database.
     */
    @Test
    public void deleteChatEmptiesTheConversation() throws Exception {
        ChatActivity chat = openChat(seed(3));
        assertEquals(3, ChatActivity.getMessages(chat).size());
        shadowOf(chat).clickMenuItem(R.id.chat_menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm click queued on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ChatActivity.getMessages(chat).size());
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        assertEquals(0, db.getMSGCount(peerNumber));
        db.closeDatabase();
    }

    /**
     * With 60 stored texts, the chat first shows the newest 50 (m10 to m59) below a "button" row
     * at index 0, 51 rows in all. Clicking load more adds the 10 older rows, m0 to m9, and drops
     * the button. That leaves 60 rows with m0 first, and the adapter counts the same 60.
     */
    @Test
    public void loadMoreReadsTheOlderRowsAndGoesWhenAllAreShown() throws Exception {
        ChatActivity chat = openChat(seed(60));
        SortedArrayList<BaseMessageModel> shown = ChatActivity.getMessages(chat);
        assertEquals(51, shown.size());
        assertEquals("button", shown.get(0).getMsgtype());
        assertEquals("m10", shown.get(1).getBody());

        // bind() makes a holder for position 0, the load-more row, so its button can be clicked
        // without laying out the RecyclerView.
        bind(chat, 0).itemView.findViewById(R.id.btn_load_more).performClick();
        shown = ChatActivity.getMessages(chat);
        assertEquals(60, shown.size());
        // The list holds 60 rows and not 61, because the button row is gone once nothing older is
        // left.
        assertEquals("m0", shown.get(0).getBody());
        assertEquals(60, ChatActivity.getMessageAdapter(chat).getItemCount());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void insertSortedPlacesALateArrivalByItsTime() {
        // Times arrive out of order (300, 100, 400, 200), and insertSorted must place each one so
        // that iteration reads 100 200 300 400.
        SortedArrayList<BaseMessageModel> list = new SortedArrayList<>();
        for (String t : new String[]{"300", "100", "400", "200"}) list.insertSorted(new TextMsg("a", "b", 1, t));
        StringBuilder order = new StringBuilder();
        for (BaseMessageModel m : list) order.append(m.getMsgtime()).append(' ');
        assertEquals("100 200 300 400 ", order.toString());
    }

    @Test
    public void statusTickShowsTheRowState() throws Exception {
        ChatActivity chat = openChat(seed(3));
        int[] ticks = {R.drawable.ic_not_sent_all, R.drawable.ic_sent_all, R.drawable.ic_seen_all};
        // The status value itself indexes ticks, so SENDING, SENT and DELIVERED map to ticks[0],
        // ticks[1] and ticks[2]. Row 0 is m0, written by me; its status is changed only in memory
        // before each bind.
        for (int status = Constants.SENDING; status <= Constants.DELIVERED; status++) {
            ((BaseMessageModel) ChatActivity.getMessages(chat).get(0)).setMsgStatus(status);
            // A fresh holder is bound on every pass, so no earlier tick carries over.
            ImageView tick = (ImageView) bind(chat, 0).itemView.findViewById(R.id.message_status);
            // getCreatedFromResId tells which drawable resource the tick image was set from.
            assertEquals(ticks[status], shadowOf(tick.getDrawable()).getCreatedFromResId());
        }
        // a received row shows on the other side, without a tick
        android.view.View received = bind(chat, 1).itemView;
        // Row 1 is m1 from the peer, because seed alternates directions starting with mine.
        assertEquals(android.view.View.GONE, received.findViewById(R.id.layout_message_send).getVisibility());
        assertEquals("m1", ((android.widget.TextView) received.findViewById(R.id.message_content_receive)).getText().toString());
    }

    @Test
    public void displayDateTimeShowsTheTimeTodayAndTheDateOnOtherDays() {
        // a phone in India: the default zone and the formatter's zone are both +05:30
        TimeZone zone = TimeZone.getDefault(), india = TimeZone.getTimeZone("Asia/Kolkata");
        // The formatter's own zone is saved as well as the default, because both are changed here
        // and both must be put back in finally.
        TimeZone formatZone = TimeUtil.dateFormat.getTimeZone();
        TimeZone.setDefault(india);
        TimeUtil.dateFormat.setTimeZone(india);
        try {
            long now = System.currentTimeMillis();
            // Three days earlier, 3 × 24 × 3600 × 1000 = 259,200,000 ms before now, which is a
            // different calendar date.
            long before = now - 3L * 24 * 3600 * 1000;
            // The expected strings come from new SimpleDateFormat instances, which take the
            // default zone just set.
            assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(now)), TimeUtil.displayDateTime(now));
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(before)), TimeUtil.displayDateTime(before));
        } finally {
            // Restored even when an assertion fails, since the default zone is shared by every
            // later test in the JVM.
            TimeZone.setDefault(zone);
            TimeUtil.dateFormat.setTimeZone(formatZone);
        }
    }

    // ---- helpers ----

    private void signInWithPeer() throws Exception {
        // TestSupport.newNumber gives each test its own peer number.
        peerNumber = TestSupport.newNumber();
        peer = TestSupport.signInWithPeer(peerNumber, atPeer);
    }

    private User peerUser() {
        // primaryId 7 matches the primaryId that fromPeer writes into every packet.
        return new User("Peer", "", peerNumber, "hey", "", false, true, 7);
    }

    /** A user the app knows, with n texts alternating in direction, the oldest first ("m0"). */
    private User seed(int n) {
        // Fixed numbers for me and the peer, with primaryId 2. Nothing here connects to a server.
        AppSession.put(Constants.NUMBER, "919000000001");
        peerNumber = "919000000002";
        User other = new User("Peer", "", peerNumber, "hey", "", false, true, 2);
        DBUtils db = DBUtils.getInstance();
        db.openDatabase();
        db.saveUser(other);
        // Starting n ms in the past gives the rows distinct times t to t+n−1, all before now. For
        // n = 3 the newest is one millisecond ago.
        long t = System.currentTimeMillis() - n;
        for (int k = 0; k < n; k++) {
            // Even k is mine: k = 0 gives m0 from me to the peer, and k = 1 gives m1 from the peer
            // to me.
            boolean mine = k % 2 == 0;
            TextMsg m = new TextMsg(mine ? "919000000001" : peerNumber, mine ? peerNumber : "919000000001", 2, Long.toString(t + k));
            m.setMsgContent("m" + k);
            m.setChatID("c" + k);
            m.setMsgStatus(Constants.SENT);
            db.saveChat(m);
        }
        db.closeDatabase();
        return other;
    }

    private ActivityController<ChatActivity> chatController(Intent intent) {
        // setup() takes the chat through create, start and resume, so it is in the foreground when
        // returned.
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Recorded so tearDown closes it.
        chats.add(c);
        return c;
    }

    private ActivityController<ChatActivity> chatController(User user) {
        // The user travels as the "user" extra, the same key the notification path fills in.
        return chatController(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user", user));
    }

    private ChatActivity openChat(User user) {
        return chatController(user).get();
    }

    /** The send button sends on release. */
    private static void send(ChatActivity chat) {
        // An ACTION_UP event at (0, 0) with zero down and event times.
        ChatActivity.getSendButton(chat).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static RecyclerView.ViewHolder bind(ChatActivity chat, int position) {
        MessageAdapter adapter = ChatActivity.getMessageAdapter(chat);
        // A new holder of the view type at that position, bound straight through the adapter. The
        // RecyclerView serves only as the parent for inflation and is never laid out.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(ChatActivity.getMessageList(chat), adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }



    private Message received(String type) {
        // Returns the first packet of that type in arrival order, or null while none has arrived,
        // so callers poll it inside idleUntil.
        for (Message m : atPeer) if (type.equals(m.getProperty("type"))) return m;
        return null;
    }

    private Message fromPeer(String type, String body, String messageId) {
        // Addressed to the signed-in user's full ID, the number plus server name, as a chat
        // message, with the same name and primaryId 7 on every packet.
        Message m = new Message(AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, Message.Type.chat);
        m.setBody(body);
        m.setProperty("type", type);
        m.setProperty("name", "Peer");
        m.setProperty("primaryId", "7");
        // Only packets with a message ID carry message_id, utime and mode. Typing and mode packets
        // pass null and get none of the three.
        if (messageId != null) {
            m.setProperty("message_id", messageId);
            m.setProperty("utime", Long.toString(System.currentTimeMillis()));
            m.setProperty("mode", "normal");
        }
        return m;
    }
}
