package unnamed;

import android.util.Log;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.service.XMPPController;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Mirrors the connection state in the connecting banner and logs in again after a reconnect.
 */
public class XMPPConnectionListener implements ConnectionListener {

    public XMPPConnectionListener() {
    }

    @Override
    public void connectionClosed() {
        Log.d("XMPP", "connection closed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        MainApplication.stopAnimationwitherror();
    }

    @Override
    public void reconnectingIn(int seconds) {
        // Called every second of the countdown; the banner is started once, as connect() does.
        if (!AppSession.getBoolean("animate"))
            MainApplication.startAnimation();
    }

    @Override
    public void reconnectionSuccessful() {
        // Smack logs in again by itself when it reconnects; login() then has nothing to do, so the
        // messages written meanwhile are sent here.
        if (XMPPController.isloggedin())
            MainApplication.sendPendingMessages();
        else
            XMPPController.login();
        MainApplication.stopAnimation();
    }

    @Override
    public void reconnectionFailed(Exception e) {
        MainApplication.stopAnimationwitherror();
    }
}
