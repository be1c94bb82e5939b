/*
 * Returns a video row to its playable look. The circular progress bar is hidden and the play image
 * is shown on the thumbnail; unlike AudioProgressHider, the message itself is left unchanged.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;

public class VideoProgressHider implements Runnable {
    final MessageAdapter adapter;
    final int position;

    public VideoProgressHider(MessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        try {
            // getHolder() is not null-checked, so a row without a holder throws here and the catch
            // makes the call a no-op.
            if (((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar() != null) {
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachthumb().setVisibility(View.VISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachthumb().setImageResource(R.drawable.ic_video_play);
            }
        } catch (NullPointerException e) {
        }
    }
}
