/*
 * Finishes the video activity when the player reports that playback has reached its end.
 */
package unnamed;

import android.media.MediaPlayer;

import com.cynevia.im.activity.VideoActivity;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener{

	final VideoActivity activity;

	public VideoCompletionListener(VideoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        activity. finish();
	}
}
