/*
 * Starts playback once the player is prepared and gives focus to the video view. It then shows the
 * media controller with a timeout equal to the video's duration in milliseconds, so the controller
 * stays up for the whole clip.
 */
package unnamed;

import android.media.MediaPlayer;

import com.cynevia.im.activity.VideoActivity;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener{

	final VideoActivity activity;

	public VideoPreparedListener(VideoActivity videoActivity) {
		super();
		this.activity = videoActivity;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
        VideoActivity.getVideoView(activity).start();
        VideoActivity.getVideoView(activity).requestFocus();
        VideoActivity.getVideoView(activity).getDuration();
        activity.mediaController.show(VideoActivity.getVideoView(activity).getDuration());
	}
}
