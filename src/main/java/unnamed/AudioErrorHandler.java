/*
 * Resets an audio row after a failed transfer and then deletes the given file. The circular
 * progress bar is hidden, and the attach-source view is shown again with the download image.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.AudioMsg;

import java.io.File;

public class AudioErrorHandler implements Runnable {
    final MessageAdapter adapter;
    final int position;
    final File file;

    public AudioErrorHandler(MessageAdapter adapter, int position, File file) {
        this.adapter = adapter;
        this.position = position;
        this.file = file;
    }

    @Override
    public void run() {
        // The holder is read fresh from the shared list on each call, and a null holder or view
        // throws here. The catch takes only NullPointerException, so a message at this position
        // that is not an AudioMsg throws ClassCastException past it.
        try {
            // Only the progress bar is checked, and the attach-source view is used whenever the
            // bar exists.
            if (((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar() != null) {
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachSource().setVisibility(View.VISIBLE);
                ((AudioMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachSource().setImageResource(R.drawable.message_download_img_audio);
            }
        } catch (NullPointerException e) {
        }
        // Deletion happens whether or not the row has a view. A null file is skipped, and the
        // result of delete is ignored.
        if (this.file != null) {
            this.file.delete();
        }
    }
}
