package unnamed;

import android.util.Log;

import com.cynevia.im.service.XMPPController;
import com.cynevia.im.service.XMPPService;

/**
 * Connects and logs in off the main thread; the service stops itself when connecting fails.
 */
public class XMPPConnectRunnable implements Runnable {
    final XMPPService service;

    public XMPPConnectRunnable(XMPPService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            XMPPController.connect();
            XMPPController.login();
        } catch (Exception e) {
            Log.d("XMPP", "connect failed: " + e);
            service.stopSelf();
        }
    }
}
