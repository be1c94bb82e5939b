/*
 * Wraps the no-internet toast in a Runnable so that it can be posted to a thread with a Looper,
 * which Toast requires.
 */
package unnamed;

import android.widget.Toast;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.adapter.MessageAdapter;

public class ShowToastRunnable implements Runnable {
    final MessageAdapter adapter;

    public ShowToastRunnable(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // Shows the no-internet message as a short toast.
        Toast.makeText(MainApplication.getAppContext(), this.adapter.context.getString(R.string.desc_message_status_no_internet_connection), Toast.LENGTH_SHORT).show();
    }
}
