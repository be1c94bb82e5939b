/*
 * Posts a progress reset for one message row by calling the adapter's updateItemProgress with 0
 * for the stored position.
 */
package unnamed;

import com.cynevia.im.adapter.MessageAdapter;

public class ItemRefreshRunnable implements Runnable {
    final MessageAdapter adapter;
    final int position;

    public ItemRefreshRunnable(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        MessageAdapter.updateItemProgress(this.adapter, this.position, 0);
    }
}
