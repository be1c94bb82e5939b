package unnamed;

import android.os.SystemClock;
import android.widget.SeekBar;

import com.cynevia.im.util.RecordedAudio;

/**
 * A drag of the seek bar moves playback, and the chronometer base, to the new position.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final RecordedAudio activity;

    public SeekBarChangeListener(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && RecordedAudio.getMediaPlayer(activity) != null) {
            RecordedAudio.getMediaPlayer(activity).seekTo(progress);
            long now = SystemClock.elapsedRealtime();
            RecordedAudio.getTimer(activity).setBase(now - progress);
            // While paused, resuming adds the time since pausedAt to the base.
            if (!RecordedAudio.isPlaying(activity))
                RecordedAudio.setPausedAt(activity, now);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
