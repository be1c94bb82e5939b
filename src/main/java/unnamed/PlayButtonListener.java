/*
 * Toggles preview playback on the RecordedAudio screen. It pauses, resumes, or builds a new player
 * when the old one has been released.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.util.RecordedAudio;

/**
 * Play/pause toggle of the audio preview. A released player (after onPause) is prepared again.
 */
public class PlayButtonListener implements View.OnClickListener {
    final RecordedAudio activity;

    public PlayButtonListener(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (RecordedAudio.isPlaying(activity)) {
            RecordedAudio.pausePlayback(activity);
            RecordedAudio.setPlaying(activity, false);
            RecordedAudio.getPlayIcon(activity).setImageResource(android.R.drawable.ic_media_play);
        } else if (RecordedAudio.getMediaPlayer(activity) == null) {
            RecordedAudio.prepareAndPlay(activity);
        } else {
            RecordedAudio.resumePlayback(activity);
            RecordedAudio.setPlaying(activity, true);
            RecordedAudio.getPlayIcon(activity).setImageResource(R.drawable.ic_media_pause);
            // The progress updater stops posting itself once playback is paused, so it has to be
            // posted again on every resume.
            RecordedAudio.getHandler(activity).postDelayed(RecordedAudio.getProgressUpdater(activity), 100);
        }
    }
}
