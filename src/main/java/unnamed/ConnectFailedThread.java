/*
 * A background thread whose only work is to post ConnectFailedTask to the activity's UI thread,
 * where views may be changed.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;

public class ConnectFailedThread extends Thread{

    final ChatActivity activity;

    public ConnectFailedThread(ChatActivity activity) {
        super();
        this.activity = activity;
    }

    public void run(){
        activity.runOnUiThread(new ConnectFailedTask(this));
    }
}
