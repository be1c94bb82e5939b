package com.cynevia.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;

import application.AppSession;

/** Shared by the tests: waiting on the main looper, users signed up at the running backend, XMPP peers. */
public final class TestSupport {
    public static final String BACKEND = "http://127.0.0.1:8089";
    private static final Random RANDOM = new Random();

    private TestSupport() {}

    /**
     * Robolectric gives each test a new application, but static state of the app's classes lives
     * on: the database helper bound to the previous application and the shared XMPP connection.
     */
    public static void reset() throws Exception {
        java.lang.reflect.Field db = com.cynevia.im.util.DBUtils.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.cynevia.im.util.DBUtils.initializeInstance(app);
        // the user has granted what the manifest asks for, so no screen stops at a permission prompt
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        // screens of earlier tests stay registered for events unless they were paused
        java.lang.reflect.Field observers = com.cynevia.im.observer.EventsListeners.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((java.util.Map<?, ?>) observers.get(com.cynevia.im.observer.EventsListeners.getInstance())).clear();
        // a dialog an earlier test left open belongs to a window of that test's looper
        for (Class<?> holder : new Class<?>[]{com.cynevia.im.util.Loading.class, com.cynevia.im.util.Dialog.class}) {
            java.lang.reflect.Field dialog = holder.getDeclaredField("dialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
        }
        disconnect(null);
        java.lang.reflect.Field xmpp = com.cynevia.im.service.XMPPController.class.getDeclaredField("xmpp");
        xmpp.setAccessible(true);
        xmpp.set(null, null);
    }

    /** Points the app's REST client at url; "http://127.0.0.1:9" has nothing listening, so every call fails. */
    public static void backendAt(String url) throws Exception {
        java.lang.reflect.Field client = application.MainApplication.class.getDeclaredField("restClient");
        client.setAccessible(true);
        client.set(null, new com.cynevia.im.util.RestClient(url));
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    public static void idleUntil(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** A fresh phone number (digits) that no other test uses. */
    public static String newNumber() {
        return "91" + (7000000000L + (long) (RANDOM.nextDouble() * 999999999L));
    }

    public static JsonObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return read(c);
    }

    public static JsonObject get(String pathAndQuery) throws Exception {
        return read((HttpURLConnection) new URL(BACKEND + pathAndQuery).openConnection());
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.hasNext() ? s.next() : "{}").getAsJsonObject();
        }
    }

    /** Signs a number up at the backend (which creates its XMPP account) and returns the sign-in answer. */
    public static JsonObject register(String number, String name) throws Exception {
        String code = post("/verification", "number", number).get("code").getAsString();
        return post("/authenticate", "username", number, "code", code, "name", name,
                "cellmodel", "test", "cellos", "test", "cellserial", "test", "cellbuild", "test");
    }

    /** Signs a number up and stores the session as EnterCodeActivity does, so the app is signed in as it. */
    public static JsonObject signIn(String number, String name) throws Exception {
        JsonObject user = register(number, name);
        AppSession.put(com.cynevia.im.util.Constants.NUMBER, number);
        AppSession.put("password", user.get("password").getAsString());
        AppSession.put("primaryId", Integer.parseInt(user.get("primaryId").getAsString()));
        AppSession.put("name", name);
        AppSession.put("status_message", user.get("status_message").getAsString());
        AppSession.put("amazon_access_key", user.get("amazon_access_key").getAsString());
        AppSession.put("amazon_secret_key", user.get("amazon_secret_key").getAsString());
        return user;
    }

    /** A plain Smack client logged in as a newly signed-up user: the other side of a chat. */
    public static XMPPConnection peer(String number, String name) throws Exception {
        JsonObject user = register(number, name);
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "chatapp");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(number, user.get("password").getAsString(), "peer");
        return connection;
    }

    /** The newest row shown in an open chat. */
    public static com.cynevia.im.model.ChatMsgModels.BaseMessageModel lastShown(com.cynevia.im.activity.ChatActivity chat) {
        com.cynevia.im.util.SortedArrayList<com.cynevia.im.model.ChatMsgModels.BaseMessageModel> list =
                com.cynevia.im.activity.ChatActivity.getMessages(chat);
        return list.get(list.size() - 1);
    }

    /** The newest stored row of the conversation with this number. */
    public static com.cynevia.im.model.ChatMsgModels.BaseMessageModel newestStored(String peerNumber) {
        com.cynevia.im.util.DBUtils db = com.cynevia.im.util.DBUtils.getInstance();
        db.openDatabase();
        java.util.List<com.cynevia.im.model.ChatMsgModels.BaseMessageModel> rows =
                db.getOnetoOneChat(50, AppSession.get(com.cynevia.im.util.Constants.NUMBER), peerNumber);
        db.closeDatabase();
        return rows.get(rows.size() - 1);
    }

    /** Signs a fresh app user in and returns a Smack peer under the given number that records the chat messages it gets. */
    public static XMPPConnection signInWithPeer(String peerNumber, java.util.List<org.jivesoftware.smack.packet.Message> received) throws Exception {
        signIn(newNumber(), "Me");
        XMPPConnection peer = peer(peerNumber, "Peer");
        peer.addPacketListener(p -> received.add((org.jivesoftware.smack.packet.Message) p),
                new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
        return peer;
    }

    /** Ends the chats a test opened (a chat left registered would receive the next test's events) and both XMPP sides. */
    public static void closeChats(java.util.List<org.robolectric.android.controller.ActivityController<com.cynevia.im.activity.ChatActivity>> chats,
                                  XMPPConnection peer) {
        for (org.robolectric.android.controller.ActivityController<com.cynevia.im.activity.ChatActivity> c : chats)
            c.pause().stop().destroy();
        disconnect(null);
        if (peer != null) disconnect(peer);
    }

    /**
     * Disconnects a peer, or with null the app's connection through XMPPController.disconnect().
     * Smack 3.2.1's disconnect can wait for ever: its packet writer may miss the wake-up that ends
     * the stream, and the packet reader then keeps the lock that closing the reader needs. If the
     * disconnect has not returned after a few seconds, the socket's input is shut so that the reader
     * lets go.
     */
    public static void disconnect(XMPPConnection peer) {
        XMPPConnection connection;
        java.net.Socket socket;
        try {
            java.lang.reflect.Field app = com.cynevia.im.service.XMPPController.class.getDeclaredField("xmpp");
            app.setAccessible(true);
            connection = peer != null ? peer : (XMPPConnection) app.get(null);
            java.lang.reflect.Field field = XMPPConnection.class.getDeclaredField("socket");
            field.setAccessible(true);
            socket = connection == null ? null : (java.net.Socket) field.get(connection);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Thread guard = new Thread(() -> {
            try {
                Thread.sleep(5000);
                socket.shutdownInput();
            } catch (InterruptedException | java.io.IOException done) {
                // returned in time, or the socket is closed already
            }
        }, "disconnect guard");
        guard.setDaemon(true);
        if (socket != null) guard.start();
        try {
            if (peer != null) peer.disconnect();
            else com.cynevia.im.service.XMPPController.disconnect();
        } finally {
            guard.interrupt();
        }
    }
}
