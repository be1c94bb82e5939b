/*
 * Swaps an audio row from its spinner to the circular progress bar, and sets the bar's maximum to
 * 100 so that later progress values are percentages.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;

public class AudioSpinnerHider implements Runnable {
    final MessageAdapter adapter;
    final int position;

    public AudioSpinnerHider(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            // Only the holder and spin bar are checked. A null circular bar throws after the
            // spinner is already hidden, and the catch leaves the row with neither visible.
            if (((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder() != null && ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getSpinBar() != null) {
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getSpinBar().setVisibility(View.INVISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.VISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setMax(100);
            }
        } catch (NullPointerException e) {
        }
    }
}
