/*
 * Writes a progress value into an audio row's circular progress bar and makes the bar visible.
 * Nothing happens when the row has no holder or no bar.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;

public class AudioProgressUpdater implements Runnable {
    final MessageAdapter adapter;
    final int position;
    /**
     * Passed to setProgress unchanged. It reads as a percentage once AudioSpinnerHider has set the
     * bar's max to 100, so 40 draws the bar 40% full.
     */
    final int progress;

    public AudioProgressUpdater(MessageAdapter adapter, int position, int progress) {
        this.adapter = adapter;
        this.position = position;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            // A null message entry itself throws on getHolder and is swallowed by the catch.
            if (((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder() != null && ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar() != null) {
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setProgress(this.progress);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                return;
            }
        } catch (NullPointerException e) {
        }
    }
}
