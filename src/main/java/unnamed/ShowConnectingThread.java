/*
 * A background thread whose only job is to post ShowConnectingTask to the activity's UI thread.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;

public class ShowConnectingThread extends Thread {

    final ChatActivity activity;

    public ShowConnectingThread(ChatActivity activity) {
        super();
        this.activity = activity;
    }

    public void run(){
        activity.runOnUiThread(new ShowConnectingTask(this));
    }
}
