/*
 * Keeps the seek bar following the playback position by posting itself again every 100 ms.
 */
package unnamed;

import com.cynevia.im.util.RecordedAudio;

/**
 * Moves the seek bar to the playback position every 100 ms while playing.
 */
public class ProgressUpdaterRunnable implements Runnable {
    final RecordedAudio activity;

    public ProgressUpdaterRunnable(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stops posting when paused or released, so the loop ends on its own. PlayButtonListener
        // restarts it on resume.
        if (RecordedAudio.isPlaying(activity) && RecordedAudio.getMediaPlayer(activity) != null) {
            RecordedAudio.getSeekBar(activity).setProgress(RecordedAudio.getMediaPlayer(activity).getCurrentPosition());
            RecordedAudio.getHandler(activity).postDelayed(this, 100);
        }
    }
}
