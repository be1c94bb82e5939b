/*
 * Resets a video row after a failed transfer and then deletes the given file. The spinner and the
 * circular progress bar are hidden, and the thumbnail is shown with the download image.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.adapter.MessageAdapter;
import com.cynevia.im.model.ChatMsgModels.VideoMsg;

import java.io.File;

public class VideoErrorHandler implements Runnable {
    final MessageAdapter adapter;
    final int position;
    final File file;

    public VideoErrorHandler(MessageAdapter adapter, int position, File file) {
        this.adapter = adapter;
        this.position = position;
        this.file = file;
    }

    @Override
    public void run() {
        // Only NullPointerException is caught, so a message at this position that is not a
        // VideoMsg throws ClassCastException and the deletion below does not run.
        try {
            // Only the circular bar is checked, but the spinner is hidden first. A null spinner
            // throws before any view changes, and the catch skips the rest.
            if (((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar() != null) {
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getSpingBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getCircularProgressBar().setVisibility(View.INVISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachthumb().setVisibility(View.VISIBLE);
                ((VideoMsg) MessageAdapter.messages.get(this.position)).getHolder().getAttachthumb().setImageResource(R.drawable.message_download_img_video);
            }
        } catch (NullPointerException e) {
        }
        // The file is deleted whether or not the row has a view. A null file skips deletion, and
        // the delete result is ignored.
        if (this.file != null) {
            this.file.delete();
        }
    }
}
