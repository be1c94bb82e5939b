/*
 * Swaps a video row from its spinner to the circular progress bar, and sets the bar's maximum to
 * 100 so that later progress values are percentages.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;

public class VideoSpinnerHider implements Runnable {
    final MessageAdapter adapter;
    final int position;

    public VideoSpinnerHider(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            // Only the holder and spinner are checked. A null circular bar throws after the
            // spinner is already hidden, and the catch leaves the row with neither visible.
            if (((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder() != null && ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getSpingBar() != null) {
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getSpingBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setMax(100);
            }
        } catch (NullPointerException e) {
        }
    }
}
