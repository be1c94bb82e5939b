/*
 * Plays one video file full-screen with standard playback controls. onCreate reads the "local"
 * flag and the "fileName" extra, builds videoFile under one of two folders, then calls
 * initVideoView. That method sets the video source, attaches a MediaController, keeps the screen
 * on, and registers prepared and completion listeners that receive this activity.
 */
package com.cynevia.im.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cynevia.im.R;
import com.cynevia.im.util.DebugHelper;
import com.cynevia.im.util.Utils;

import java.io.File;

import unnamed.VideoCompletionListener;
import unnamed.VideoPreparedListener;

public class VideoActivity extends ParentActivity  {

    private VideoView videoView;

    private File videoFile;

    private boolean isLocal;

    public MediaController mediaController;

    public static VideoView getVideoView(VideoActivity activity) {
        return activity.videoView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        videoView = (VideoView) findViewById(R.id.video_view);

        // Requires the launching intent to carry extras. A missing "local" key reads as false,
        // which selects the Utils.videoFolder branch.
        isLocal =  getIntent().getExtras().getBoolean("local");

        if (isLocal) {
            videoFile =  new File( Utils.appInternalFolderPath + "/" + getIntent().getExtras().getString("fileName"));
        }
        else {
            videoFile = new File(Utils.videoFolder + "/" + getIntent().getExtras().getString("fileName"));
        }

        initVideoView();
    }

    private void initVideoView()
    {

        // If setting the source throws, the exception is only tracked, and setup goes on so the
        // controller and listeners are still attached.
        try {

            if (isLocal) {

                // This branch passes the raw "fileName" extra as the path. videoFile is read only
                // in the other branch.
                videoView.setVideoPath(getIntent().getExtras().getString("fileName"));
            }
            else {
                videoView.setVideoURI(Uri.parse(videoFile.getPath()));
            }
        }
        catch (Exception exception) {
            DebugHelper.trackException(exception);
        }

        videoView.requestFocus();

        mediaController = new MediaController(this);

        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.setKeepScreenOn(true);

        videoView.setOnPreparedListener(new VideoPreparedListener(this));

        videoView.setOnCompletionListener(new VideoCompletionListener(this));

    }
}
