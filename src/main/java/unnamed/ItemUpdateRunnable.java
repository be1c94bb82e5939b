/*
 * Posts a progress update for one message row by passing the stored value to the adapter's
 * updateItemProgress. ItemRefreshRunnable makes the same call with the value fixed at 0.
 */
package unnamed;

import com.cynevia.im.adapter.MessageAdapter;

public class ItemUpdateRunnable implements Runnable {
    final MessageAdapter adapter;
    final int position;
    final int value;

    public ItemUpdateRunnable(MessageAdapter adapter, int position, int value) {
        this.adapter = adapter;
        this.position = position;
        this.value = value;
    }

    @Override
    public void run() {
        MessageAdapter.updateItemProgress(this.adapter, this.position, this.value);
    }
}
