package application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.cynevia.im.R;
import com.cynevia.im.async.PendingMessages;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;
import com.cynevia.im.model.ChatMsgModels.BaseMessageModel;
import com.cynevia.im.model.ChatMsgModels.ImageMsg;
import com.cynevia.im.model.ChatMsgModels.RichMediaMsg;
import com.cynevia.im.model.ChatMsgModels.TextMsg;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;
import com.cynevia.im.model.User;
import com.cynevia.im.observer.ChangeEvents;
import com.cynevia.im.observer.EventsListeners;
import com.cynevia.im.observer.ListinerCategory;
import com.cynevia.im.service.XMPPService;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.CyneviaNotification;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.RestClient;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The application: opens the database, builds the REST client, keeps the XMPP service alive and
 * handles every incoming chat message (stored, broadcast to the open screens, notified).
 */
public class MainApplication extends Application implements PacketListener, RosterListener {

    private static final long KEEP_ALIVE_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    private static MainApplication instance;
    private static RestClient restClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DBUtils.initializeInstance(this);
        Constants.XMPP_BASE_URL = getString(R.string.xmpp_host);
        restClient = new RestClient(getString(R.string.rest_base_url));
    }

    public static MainApplication getAppContext() {
        return instance;
    }

    public static RestClient getRestClient() {
        return restClient;
    }

    public static void initiateService() {
        instance.startService(new Intent(instance, XMPPService.class));
    }

    private static PendingIntent keepAliveIntent() {
        return PendingIntent.getService(instance, 0, new Intent(instance, XMPPService.class), 0);
    }

    /** Restarts XMPPService periodically, so the connection comes back after it is lost. */
    public static void StartAlaramService() {
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, keepAliveIntent());
    }

    public static void StopAlaramService() {
        AlarmManager alarmManager = (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(keepAliveIntent());
    }

    public static void startAnimation() {
        AppSession.put("animate", true);
        broadcast(ListinerCategory.CHAT, ChangeEvents.AN_CONNECTING, new Bundle());
    }

    public static void stopAnimation() {
        AppSession.put("animate", false);
        broadcast(ListinerCategory.CHAT, ChangeEvents.AN_CONNECTED, new Bundle());
    }

    public static void stopAnimationwitherror() {
        AppSession.put("animate", false);
        broadcast(ListinerCategory.CHAT, ChangeEvents.AN_ERROR_CONNECTING, new Bundle());
    }

    /** Sends what was written while offline; called after each login. */
    public static void sendPendingMessages() {
        DBUtils database = DBUtils.getInstance();
        database.openDatabase();
        ArrayList<BaseMessageModel> pending = database.getAllPendingMessages();
        database.closeDatabase();
        if (!pending.isEmpty())
            new PendingMessages(instance, pending).execute();
    }

    private static void broadcast(ListinerCategory category, ChangeEvents event, Bundle bundle) {
        EventsListeners.getInstance().broadCastEvent(category, event, bundle);
    }

    @Override
    public void processPacket(Packet packet) {
        if (!(packet instanceof Message))
            return;
        Message msg = (Message) packet;
        String from = StringUtils.parseName(msg.getFrom());
        String type = (String) msg.getProperty("type");
        if (type == null)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("id", from);
        switch (type) {
            case "typing":
                bundle.putString("body", msg.getBody() == null ? "" : msg.getBody());
                broadcast(ListinerCategory.CHAT, ChangeEvents.TYPING, bundle);
                break;
            case "mode":
                bundle.putString("mode", (String) msg.getProperty("mode"));
                bundle.putString("time", Long.toString(System.currentTimeMillis()));
                broadcast(ListinerCategory.CHAT, ChangeEvents.MODE_CHANGE, bundle);
                break;
            case "text":
            case "image":
            case "video":
            case "audio":
                receiveChat(msg, from, type, bundle);
                break;
        }
    }

    private void receiveChat(Message msg, String from, String type, Bundle bundle) {
        String messageId = (String) msg.getProperty("message_id");
        String name = (String) msg.getProperty("name");
        String primaryId = (String) msg.getProperty("primaryId");
        String time = (String) msg.getProperty("utime");
        String mode = (String) msg.getProperty("mode");
        String length = (String) msg.getProperty("length");
        String myNumber = AppSession.get(Constants.NUMBER);
        int myPrimaryId = AppSession.getInt("primaryId");

        DBUtils database = DBUtils.getInstance();
        database.openDatabase();
        try {
            if (database.isChatAlreadyInDB(messageId))
                return;
            if (database.getUser(from) == null)
                database.saveUser(new User(name, "", from, "", "", false, true, Integer.parseInt(primaryId)));

            BaseMessageModel model;
            switch (type) {
                case "text":
                    model = new TextMsg(from, myNumber, myPrimaryId, time);
                    ((TextMsg) model).setMsgContent(msg.getBody());
                    break;
                case "image":
                    model = new ImageMsg(from, myNumber, myPrimaryId, time);
                    break;
                case "video":
                    model = new VideoMsg(from, myNumber, myPrimaryId, time);
                    break;
                default:
                    model = new AudioMsg(from, myNumber, myPrimaryId, time);
                    ((AudioMsg) model).setAudioLength(length);
                    break;
            }
            if (model instanceof RichMediaMsg)
                ((RichMediaMsg) model).setAmazonName(msg.getBody());
            model.setChatID(messageId);
            model.setSpy(mode);
            model.setMsgStatus(Constants.DELIVERED);
            database.saveChat(model);
        } finally {
            database.closeDatabase();
        }

        bundle.putString("message_id", messageId);
        bundle.putString("body", msg.getBody());
        bundle.putString("time", time);
        bundle.putString("type", type);
        bundle.putString("spy", mode);
        bundle.putString("length", length);
        broadcast(ListinerCategory.CHAT, ChangeEvents.RECEIVE, bundle);
        broadcast(ListinerCategory.NEW_MSG, ChangeEvents.RECEIVE, bundle);

        DBUtils rosterDb = DBUtils.getInstance();
        rosterDb.openDatabase();
        boolean corporate = rosterDb.getRosterByPrimaryID(primaryId) != null;
        rosterDb.closeDatabase();
        String text = type.equals("text") ? msg.getBody() : type;
        CyneviaNotification.getInstance().sendPushNotification(Integer.parseInt(primaryId), from, name, text, corporate);
    }

    @Override
    public void entriesAdded(Collection<String> addresses) {
    }

    @Override
    public void entriesUpdated(Collection<String> addresses) {
    }

    @Override
    public void entriesDeleted(Collection<String> addresses) {
    }

    @Override
    public void presenceChanged(Presence presence) {
        Bundle bundle = new Bundle();
        bundle.putString("id", StringUtils.parseName(presence.getFrom()));
        bundle.putBoolean("available", presence.isAvailable());
        broadcast(ListinerCategory.CHAT, ChangeEvents.STATUS_CHANGED, bundle);
    }
}
