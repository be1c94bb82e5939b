/*
 * Runs on the UI thread after a MessageStatusUpdater scan. It redraws the message list only when
 * the scan found the message, that is, when position is not -1.
 */
package unnamed;

import com.cynevia.im.activity.ChatActivity;

class StatusUpdateRunnable implements Runnable {

    final MessageStatusUpdater updater;

    StatusUpdateRunnable(MessageStatusUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        if (updater.position != -1) {
            ChatActivity.getMessageAdapter(updater.activity).notifyDataSetChanged();
        }
    }
}
