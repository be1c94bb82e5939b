/*
 * Resets the preview controls and the shared "mediaplaying" flag when the player reaches the end
 * of the track.
 */
package unnamed;

import android.media.MediaPlayer;

import application.AppSession;

import com.cynevia.im.util.RecordedAudio;

/**
 * At the end of playback the controls go back to their start: play icon, empty bar, total time.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final RecordedAudio activity;

    public PlaybackCompletionListener(RecordedAudio activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        RecordedAudio.setPlaying(activity, false);
        // Removes any pending updater post, so a late run cannot move the bar off zero.
        RecordedAudio.getHandler(activity).removeCallbacks(RecordedAudio.getProgressUpdater(activity));
        RecordedAudio.getPlayIcon(activity).setImageResource(android.R.drawable.ic_media_play);
        RecordedAudio.getSeekBar(activity).setProgress(0);
        // Clears the pause time, so the seek logic does not reuse a stale pause moment.
        RecordedAudio.setPausedAt(activity, 0);
        RecordedAudio.getTimer(activity).stop();
        RecordedAudio.getTimer(activity).setText(RecordedAudio.getTotalTime(activity));
        // Marks in AppSession that no media is playing now.
        AppSession.put("mediaplaying", false);
    }
}
