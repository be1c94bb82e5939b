/*
 * Confirm handler of the RecordedAudio screen: it finishes with RESULT_OK and leaves the recorded
 * file in place.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.cynevia.im.util.RecordedAudio;

/**
 * Keeps the recording: the screen closes with RESULT_OK.
 */
public class OkButtonListener implements View.OnClickListener {
    final RecordedAudio activity;

    public OkButtonListener(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
