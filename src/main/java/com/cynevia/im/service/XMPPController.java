/*
 * Holds one XMPP connection in static fields for the whole app and wraps a single multi-user room
 * on each instance. The static side connects, logs in, registers the app's packet and roster
 * listeners, and sends chat, mode and group messages. connect must succeed before login, and login
 * ends by calling filterPacket. Every static send quietly does nothing unless there is a network,
 * an authenticated connection and an app login. An instance filters packets from its room:
 * messages go into a collector, and presence updates go into the participant list. join and leave
 * exchange presence with the room.
 */
package com.cynevia.im.service;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.model.Chat;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.MUCInitialPresence;

import unnamed.GroupPresenceListener;
import unnamed.XMPPMessageFilter;
import unnamed.XMPPConnectionListener;

public class XMPPController {

    /**
     * Set to true when configuration starts and set back to false only after connect succeeds, so
     * a caught exception leaves it true.
     */
    public static boolean isConnecting = false;
    protected static ConnectionConfiguration xmppConfig;
    /**
     * Shared by every instance and every static method; the constructor replaces it with the
     * connection it is given.
     */
    protected static XMPPConnection xmpp;
    protected static Roster roster;
    // One listener for every connect: the connection adds a listener it already holds only once.
    private static final XMPPConnectionListener connectionListener = new XMPPConnectionListener();
    private String nickname = null;
    private boolean joined = false;
    /**
     * Guarded by synchronizing on the list itself, here and in the presence listener's thread
     * path.
     */
    private List participants = new ArrayList();
    private String room;
    private PacketFilter messageFilter;
    private PacketCollector collector;
    private PacketFilter presenceFilter;

    /**
     * Passing a connection here also changes the connection that every static send and login uses.
     */
    public XMPPController(XMPPConnection xmpp, String room) {
        XMPPController.xmpp = xmpp;
        this.room = room;

        // Matching uses "contains", so any sender whose address includes the room string matches,
        // including occupants such as "room/ann".
        messageFilter = new AndFilter(new FromContainsFilter(room),
                new PacketTypeFilter(Message.class));


        messageFilter = new AndFilter(messageFilter, new XMPPMessageFilter(this));
        // Queues matching messages from this moment on; pollMessage and nextMessage drain the
        // queue, and finalize cancels it.
        collector = xmpp.createPacketCollector(messageFilter);


        presenceFilter = new AndFilter(new FromContainsFilter(room),
                new PacketTypeFilter(Presence.class));
        // The room's presence packets keep the participant list.
        xmpp.addPacketListener(new GroupPresenceListener(participants), presenceFilter);
    }

    /**
     * Needs a connection to exist first, because xmpp stays null until connect or the constructor
     * sets it.
     */
    public static boolean isloggedin() {
        return xmpp.isAuthenticated();
    }

    public String getRoom() {
        return room;
    }

    public synchronized void join(String nickname)
            throws XMPPException {
        // Uses Smack's global packet reply timeout as the wait.
        join(nickname, SmackConfiguration.getPacketReplyTimeout());
    }

    public synchronized void join(String nickname, long timeout)
            throws XMPPException {
        if (nickname == null || nickname.equals("")) {
            throw new IllegalArgumentException(
                    "Nickname must not be null or blank.");
        }

        // Joining again first leaves, so the room sees an unavailable presence for the old
        // nickname before the new one arrives.
        if (joined) {
            leave();
        }

        // We join a user to a room by sending a presence packet where
        // the "to" field is in the form "roomName@service/nickname"
        Presence joinPresence = new Presence(Presence.Type.available);
        // For example, room "r@svc" with nickname "ann" is addressed as "r@svc/ann".
        joinPresence.setTo(room + "/" + nickname);
        joinPresence.addExtension(new MUCInitialPresence());

        // Wait for a presence packet back from the server.
        PacketFilter responseFilter = new AndFilter(new FromContainsFilter(
                room + "/" + nickname), new PacketTypeFilter(Presence.class));

        // The collector is made before the send, so a quick reply can't arrive before anything is
        // listening for it.
        PacketCollector response = xmpp.createPacketCollector(responseFilter);
        xmpp.sendPacket(joinPresence);
        // Wait up to the given timeout for a reply.
        Presence presence = (Presence) response.nextResult(timeout);
        // Cancelled before the result is checked, so the collector is removed on both the success
        // path and the throw paths.
        response.cancel();
        // A null result means no reply arrived within the timeout; nickname and joined stay
        // unchanged.
        if (presence == null) {
            throw new XMPPException("No response from server.");
        } else if (presence.getError() != null) {
            throw new XMPPException(presence.getError());
        }

        this.nickname = nickname;
        joined = true;

    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Does nothing unless joined, and it doesn't wait for the server to confirm the exit.
     */
    public synchronized void leave() {
        if (joined) {
            Presence presence = new Presence(Presence.Type.unavailable);
            presence.setTo(room + "/" + nickname);
            xmpp.sendPacket(presence);


            synchronized (participants) {
                participants.clear();
            }
            nickname = null;
            joined = false;
        }
    }

    public String getNickname() {
        return nickname;
    }

    public int getParticipantCount() {
        synchronized (participants) {
            return participants.size();
        }
    }

    /**
     * The copy is taken under the list lock, so later presence changes don't affect the iterator;
     * calling remove on it throws UnsupportedOperationException.
     */
    public Iterator getParticipants() {
        synchronized (participants) {
            List safeCopy = new ArrayList(participants);
            return Collections.unmodifiableList(safeCopy).iterator();
        }
    }

    /**
     * The listener receives the same room presence packets that keep the participant list.
     */
    public void addParticipantListener(PacketListener listener) {
        xmpp.addPacketListener(listener, presenceFilter);
    }

    /**
     * Exceptions raised while connecting are logged rather than rethrown, so callers must check
     * isConnected afterwards. An existing connection object is reconnected, not rebuilt, while the
     * config is recreated on each attempt.
     */
    public static synchronized void connect() throws XMPPException {

        ProviderManager pm = ProviderManager.getInstance();
        // Registers parsing for privacy-list IQ replies, which blockUser's PrivacyListManager
        // calls depend on.
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

        try {
            // Loading the class by name runs its static initialization before any connection is
            // made.
            Class.forName("org.jivesoftware.smack.PrivacyListManager");
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        if (!AppSession.getBoolean("animate"))
            MainApplication.startAnimation();

        // Skips everything below when a connection is already open, so repeated calls don't
        // reconnect.
        if ((xmpp == null || xmpp.isConnected() == false)) {


            Log.d("XMPP", "Configuration started");
            isConnecting = true;
            // Port 5222 with service name "chatapp"; TLS is used when the server offers it, since
            // the security mode is enabled, not required.
            xmppConfig = new ConnectionConfiguration(Constants.XMPP_BASE_URL, 5222, "chatapp");
            xmppConfig.setSASLAuthenticationEnabled(true);
            xmppConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            xmppConfig.setSendPresence(true);
            xmppConfig.setRosterLoadedAtLogin(true);
            xmppConfig.setReconnectionAllowed(true);

            if (xmppConfig == null) {
                throw new NullPointerException("XMPPService must be configured before it can connect!");
            }
            try {
                if (xmpp == null)
                    xmpp = new XMPPConnection(xmppConfig);
                xmpp.connect();
                // Chat messages are heard before the login, whose presence brings the offline ones.
                xmpp.addPacketListener(MainApplication.getAppContext(), new MessageTypeFilter(Message.Type.chat));
                xmpp.addConnectionListener(connectionListener);
                isConnecting = false;
                Log.d("XMPP", "Connection Configured");
            } catch (XMPPException e) {
                // Only an XMPPException ends the animation with an error; the other two cases are
                // just logged and leave isConnecting true.
                Log.d("XMPP", e.getMessage().toString());
                MainApplication.stopAnimationwitherror();
            } catch (NetworkOnMainThreadException ex) {
                Log.d("XMPP", ex.toString());
            } catch (IllegalStateException ex) {
                Log.d("XMPP", ex.toString());
            }


        }

    }

    /**
     * Logs in only when there is a network, an open connection, an app-level login and no prior
     * authentication. The user name is the stored number plus the server suffix, and the resource
     * is "chatapp".
     */
    public static synchronized void login() {

        if (Utils.isNetworkAvailable(MainApplication.getAppContext())) {

            try {
                if (xmpp != null && xmpp.isConnected() && Utils.isLoggedIn() && !xmpp.isAuthenticated()) {
                    Log.d("XMPP", "Login Attempted");
                    xmpp.login(AppSession.get(Constants.NUMBER) + Constants.XMPP_SERVER_NAME, AppSession.get("password"), "chatapp");
                    if (xmpp.isAuthenticated())
                        Log.d("XMPP", "Login Successfull");
                    // These steps run only when login returns without throwing: the alarm service
                    // is restarted, the animation stopped and queued messages flushed.
                    MainApplication.StopAlaramService();
                    MainApplication.StartAlaramService();
                    MainApplication.stopAnimation();
                    MainApplication.sendPendingMessages();
                }
            } catch (XMPPException e) {
                MainApplication.stopAnimationwitherror();
            } catch (IllegalStateException ex) {
                Log.d("XMPP", "IllegalStateException Internet Connection not stable");
                MainApplication.stopAnimationwitherror();
            }
        }
        // Runs even with no network, but it registers listeners only on an authenticated
        // connection.
        filterPacket();
    }


    /**
     * Any exception while reading the user's own roster presence counts as an expired session when
     * the connection is still open, and triggers another login.
     */
    public static void getState() {
        try {
            if (xmpp != null)
                Log.d("XMPP", "Presence: isAvailable " + xmpp.getRoster().getPresence(xmpp.getUser()).isAvailable());
        } catch (java.lang.Exception e) {
            if (xmpp.isConnected()) {
                Log.d("XMPP", "Seession Expired");
                login();
            } else
                Log.d("XMPP", "Connection Expired");
        }
    }

    public static synchronized void getRosters() {

        if (xmpp != null)
            Log.d("XMPP:", xmpp.getRoster().getEntries().toString());
    }

    public static synchronized void filterPacket() {
        // MainApplication's context serves as both the chat packet listener and the roster
        // listener.
        if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn()) {
            PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
            xmpp.addPacketListener(MainApplication.getAppContext(), filter);
            xmpp.getRoster().addRosterListener(MainApplication.getAppContext());

        }
    }

    /**
     * The receiver must already be a full address. message_id is the time in whole seconds, so
     * 1700000000999 ms gives "1700000000", and two sends within the same second get the same id.
     */
    public static synchronized void sendMessage(String reciever, String message, String type) {
        if (Utils.isNetworkAvailable(MainApplication.getAppContext()))
            if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn()) {
                Message msg = new Message(reciever, Message.Type.chat);
                msg.setBody(message);
                msg.setProperty("name", AppSession.get("name"));
                msg.setProperty("primaryId", Integer.toString(AppSession.getInt("primaryId")));
                msg.setProperty("type", type);
                msg.setProperty("message_id", Long.toString((System.currentTimeMillis() / 1000)));
                msg.setProperty("utime", "123");
                xmpp.sendPacket(msg);
                Log.d("MODE", "type=" + type);
            }
    }

    /**
     * Sends a bodyless chat packet whose only content is the "mode" property, tagged with type
     * "mode".
     */
    public static synchronized void modeChanged(String reciever, String mode) {
        if (Utils.isNetworkAvailable(MainApplication.getAppContext()))
            if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn()) {
                Message msg = new Message(reciever, Message.Type.chat);
                msg.setBody(null);
                msg.setProperty("name", AppSession.get("name"));
                msg.setProperty("primaryId", Integer.toString(AppSession.getInt("primaryId")));
                msg.setProperty("type", "mode");
                msg.setProperty("mode", mode);
                xmpp.sendPacket(msg);
            }
    }

    /**
     * Returns true only once the packet has been handed to the connection; false means a
     * precondition failed and nothing was sent. The receiver id has the server suffix added.
     */
    public static synchronized boolean sendMessage(BaseMessageModel message) {
        boolean result = false;
        if (Utils.isNetworkAvailable(MainApplication.getAppContext()))
            if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn()) {

                Message msg = new Message(message.getReciever().toString() + Constants.XMPP_SERVER_NAME, Message.Type.chat);
                msg.setBody(message.getBody());
                msg.setProperty("name", AppSession.get("name"));
                msg.setProperty("primaryId", Integer.toString(AppSession.getInt("primaryId")));
                if (message.isSpy())
                    msg.setProperty("mode", "spy");
                else
                    msg.setProperty("mode", "normal");
                msg.setProperty("type", message.getMsgtype());
                msg.setProperty("message_id", message.getChatID());
                msg.setProperty("utime", message.getMsgtime());
                // An "audio" type must belong to an AudioMsg, or the cast throws.
                if (message.getMsgtype().equals("audio"))
                    msg.setProperty("length", ((AudioMsg) message).getAudioLength());

                xmpp.sendPacket(msg);
                result = true;
                Log.d("SENDER", "MSG=" + describeMessage(message) + " Time=" + message.getMsgtime());
            }
        return result;
    }


    public static synchronized void sendMessageGroup(String reciever, String message, String type) {
        if (Utils.isNetworkAvailable(MainApplication.getAppContext()))
            if (xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn()) {
                Message msg = new Message(reciever, Message.Type.groupchat);
                msg.setBody(message);
                msg.setProperty("name", AppSession.get("name"));
                msg.setProperty("primaryId", Integer.toString(AppSession.getInt("primaryId")));
                msg.setProperty("type", type);
                msg.setProperty("message_id", Long.toString((System.currentTimeMillis() / 1000)));
                msg.setProperty("utime", "123");
                xmpp.sendPacket(msg);
            }
    }

    /**
     * Same preconditions as the other senders, but it sends no mode property, and the address is
     * the receiver's phone plus the server suffix.
     */
    public static synchronized boolean sendMessageGroup(Chat message)
    {
        boolean result=false;
        if(Utils.isNetworkAvailable(MainApplication.getAppContext()) && xmpp != null && xmpp.isConnected() && xmpp.isAuthenticated() && Utils.isLoggedIn())
        {
            Message msg = new Message(message.getReceiver().getPhone() + Constants.XMPP_SERVER_NAME, Message.Type.groupchat);
            msg.setBody(message.getText());
            msg.setProperty("name", AppSession.get("name"));
            msg.setProperty("primaryId", Integer.toString(AppSession.getInt("primaryId")));
            msg.setProperty("type", message.getType());
            msg.setProperty("message_id", message.getChatID());
            msg.setProperty("utime", message.getTime());



            xmpp.sendPacket(msg);
            result=true;
            Log.d("SENDER", "MSG=" + message.getText() + " Time=" + message.getTime());
        }
        return  result;
    }

    /**
     * Addressed to the room as groupchat; the caller fills in the body and passes it to
     * sendMessage(Message).
     */
    public Message createMessage() {

        return new Message(room, Message.Type.groupchat);
    }



    public void sendMessage(Message message) throws XMPPException {

        xmpp.sendPacket(message);
    }

    /**
     * Returns null at once when the queue is empty; nextMessage blocks until a message arrives,
     * and the timeout form returns null when the time runs out.
     */
    public Message pollMessage() {
        return (Message) collector.pollResult();
    }

    public Message nextMessage() {
        return (Message) collector.nextResult();
    }

    public Message nextMessage(long timeout) {
        return (Message) collector.nextResult(timeout);
    }

    public void addMessageListener(PacketListener listener) {
        xmpp.addPacketListener(listener, messageFilter);
    }

    /**
     * Cancels the room collector when the instance is garbage-collected, ignoring any exception
     * from that.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();

        try {
            if (collector != null) {
                collector.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exceptions are swallowed and xmpp is kept, so a later connect reconnects the same object.
     */
    public static synchronized void disconnect() {
        try {
            if (xmpp != null) {
                xmpp.disconnect();
                Log.d("XMPP", "disconnected");

            }
        } catch (Exception e) {
        }
    }

    public static boolean isConnected() {
        if (xmpp != null)
            return xmpp.isConnected();
        return false;
    }

    /**
     * Only "text" is read as a TextMsg; every other type is cast to RichMediaMsg, so the type
     * string must match the model class.
     */
    private static String describeMessage(BaseMessageModel message) {
        switch (message.getMsgtype()) {
            case "text":
                return ((TextMsg) message).getMsgContent();
            default:
                return ((RichMediaMsg) message).getAmazonName();
        }

    }

    /**
     * Sends the server a privacy list named "public" holding only this one deny item with order 1,
     * then makes it the active and the default list. With every filter flag false, the item
     * covers all stanza kinds. Returns false on any exception.
     */
    public boolean blockUser(String userName)
    {
        boolean flag = true; // flag for success or failure
        String userJID = userName + Constants.XMPP_SERVER_NAME; // user name

        List<PrivacyItem> privacyItems = new Vector();
        PrivacyItem item = new PrivacyItem("jid", false, 1);
        item.setValue(userJID);
        item.setFilterIQ(false);
        item.setFilterMessage(false);
        item.setFilterPresence_in(false);
        item.setFilterPresence_out(false);
        privacyItems.add(item);
        // Works on the static shared connection, which must be authenticated for the server calls
        // below to succeed.
        PrivacyListManager mgr = PrivacyListManager.getInstanceFor(xmpp);
        try {
            mgr.updatePrivacyList("public", privacyItems);
            // adding the list array to the server.
            mgr.setActiveListName("public");
            mgr.setDefaultListName("public");
            // making the list the active list, and the default one for later sessions
        }
        catch (Exception e)
        {
            Log.e("PRIVACY_ERROR: ", " " + e.toString());
            e.printStackTrace();
            flag = false; // return false if their is any exception
        }
        return flag;
    }


}
