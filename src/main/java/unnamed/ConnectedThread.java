/*
 * A background thread that only posts ConnectedTask to the activity's UI thread, since views must
 * be changed there.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;

public class ConnectedThread extends Thread{

    final ChatActivity activity;

    public ConnectedThread(ChatActivity activity) {
        super();
        this.activity = activity;
    }

    public void run(){
        activity.runOnUiThread(new ConnectedTask(this));
    }
}
