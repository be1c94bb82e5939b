package unnamed;

import android.app.Activity;
import android.view.View;

import com.cynevia.im.util.RecordedAudio;

import java.io.File;

/**
 * Discards the recording: the player is released, the file deleted and the screen closed with
 * RESULT_CANCELED.
 */
public class DeleteButtonListener implements View.OnClickListener {
    final RecordedAudio activity;

    public DeleteButtonListener(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RecordedAudio.releasePlayer(activity);
        File file = new File(RecordedAudio.getAudioPath(activity));
        if (file.exists())
            file.delete();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
