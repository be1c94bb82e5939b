/*
 * Returns an audio row to its playable state. The circular progress bar is hidden and the play
 * icon is shown on the attach-source view, then the message's stored audio length is cleared.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;

public class AudioProgressHider implements Runnable {
    final MessageAdapter adapter;
    final int position;

    public AudioProgressHider(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // The length reset sits outside the try, so an index outside the list or a message that is
        // not an AudioMsg still throws from the last line even when the view part was skipped.
        try {
            // A null holder or attach-source view is absorbed by the catch. The length is reset
            // either way.
            if (((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar() != null) {
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachSource().setVisibility(View.VISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachSource().setImageResource(R.drawable.ic_message_play);
            }
        } catch (NullPointerException e) {
        }
        ((AudioMsg) MessageAdapter.messages.get(this.position)).setAudioLength(null);
    }
}
