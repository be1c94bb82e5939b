/*
 * Plays one recorded audio clip with a seek bar, a running Chronometer, a play/pause toggle, and
 * delete and ok buttons. The clip path comes from the audio_path extra: it is read directly when
 * islocal is true, otherwise from the app's audio folder. onResume builds and starts a new
 * MediaPlayer and onPause releases it, so each return to the screen starts from the beginning.
 * Listeners in package unnamed reach the private state through the static accessors below. The
 * mediaplaying session flag is set on start and cleared in onStop.
 */
package com.cynevia.im.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;

import java.io.File;
import java.io.IOException;

import unnamed.PlayButtonListener;
import unnamed.SeekBarChangeListener;
import unnamed.DeleteButtonListener;
import unnamed.OkButtonListener;
import unnamed.ProgressUpdaterRunnable;
import unnamed.PlaybackCompletionListener;

public class RecordedAudio extends AppCompatActivity{

    private SeekBar seekBar;
    private ImageView playIcon;
    private TextView okButton,deleteButton;
    private String audioPath,totalTime;
    private Chronometer timer;
    /**
     * Holds the elapsedRealtime of the last pause, or 0 when the timer should count from now.
     * resumePlayback uses it to push the chronometer base past the paused span.
     */
    private long pausedAt;
    private MediaPlayer mediaPlayer;
    private boolean playing=false;

    private boolean local;
    private boolean fromChat;
    /**
     * Created on the thread that builds the activity, so progressUpdater runs on that thread's
     * looper.
     */
    private Handler handler=new Handler();
    private Runnable progressUpdater=new ProgressUpdaterRunnable(this);


    // Accessors for the listeners in package unnamed.
    public static MediaPlayer getMediaPlayer(RecordedAudio a) { return a.mediaPlayer; }
    public static boolean isPlaying(RecordedAudio a) { return a.playing; }
    public static void setPlaying(RecordedAudio a, boolean playing) { a.playing = playing; }
    public static ImageView getPlayIcon(RecordedAudio a) { return a.playIcon; }
    public static SeekBar getSeekBar(RecordedAudio a) { return a.seekBar; }
    public static Chronometer getTimer(RecordedAudio a) { return a.timer; }
    public static Handler getHandler(RecordedAudio a) { return a.handler; }
    public static Runnable getProgressUpdater(RecordedAudio a) { return a.progressUpdater; }
    public static void setPausedAt(RecordedAudio a, long pausedAt) { a.pausedAt = pausedAt; }
    public static String getTotalTime(RecordedAudio a) { return a.totalTime; }
    public static String getAudioPath(RecordedAudio a) { return a.audioPath; }
    public static void resumePlayback(RecordedAudio a) { a.resumePlayback(); }
    public static void pausePlayback(RecordedAudio a) { a.pausePlayback(); }
    public static void releasePlayer(RecordedAudio a) { a.releasePlayer(); }
    public static void prepareAndPlay(RecordedAudio a) { a.prepareAndPlay(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_audio_player);
        audioPath=getIntent().getStringExtra("audio_path");
        local=getIntent().getBooleanExtra("islocal",false);
        fromChat=getIntent().getBooleanExtra("fromChat",false);
        seekBar=(SeekBar)findViewById(R.id.pb_progress);
        okButton=(TextView) findViewById(R.id.btnUse);
        deleteButton=(TextView)findViewById(R.id.btnDelete);
        playIcon=(ImageView)findViewById(R.id.btn_stop);
        timer=(Chronometer)findViewById(R.id.timer);
        // Opened from a chat, the clip cannot be deleted and the confirm button just reads Ok.
        if(fromChat){
            deleteButton.setVisibility(View.GONE);
            okButton.setText("Ok");
        }
        RippleEffect.applyRippleEffect(deleteButton,"#88C0C0C0");
        RippleEffect.applyRippleEffect(okButton,"#88C0C0C0");
        findViewById(R.id.btn_play).setOnClickListener(new PlayButtonListener(this));
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
        deleteButton.setOnClickListener(new DeleteButtonListener(this));
        okButton.setOnClickListener(new OkButtonListener(this));

        handler.removeCallbacks(progressUpdater);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The previous player was released in onPause, so each resume starts a fresh player from
        // the beginning.
        prepareAndPlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Creates the player, sets its source, prepares it synchronously and starts playback. Setting
     * progress to 1 before resumePlayback is how resumePlayback tells a fresh start from a resume
     * after pause.
     */
    private void prepareAndPlay() {

            mediaPlayer = new MediaPlayer();
            try {
                if(local){
                    try {
                        mediaPlayer.setDataSource(audioPath);
                    } catch (IOException e) {
                        // A missing or unreadable file leaves nothing to play; the play button tries again.
                        e.printStackTrace();
                        releasePlayer();
                        return;
                    }
                }else {
                    // Remote clips are looked up by name under the audio folder; for example,
                    // audio_path "a.3gp" resolves to Utils.audioFolder + "/a.3gp".
                    File file = new File(Utils.audioFolder + "/" + audioPath);
                    try {
                        mediaPlayer.setDataSource(MainApplication.getAppContext(), Uri.parse(file.getPath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        releasePlayer();
                        return;
                    }
                }
                try {
                    // prepare blocks until the clip is ready. An IllegalStateException only shows
                    // a toast and setup goes on, while an IOException skips to the outer catch
                    // without starting playback.
                    mediaPlayer.prepare();
                }catch (IllegalStateException e){
                    Toast.makeText(this,"Something went wrong!",Toast.LENGTH_SHORT).show();
                }
                seekBar.setProgress(1);
                // The seek bar range is the clip duration in milliseconds, so progress and player
                // position share a unit.
                seekBar.setMax(mediaPlayer.getDuration());
                totalTime=TimeUtil.milistoms(mediaPlayer.getDuration());
                timer.setText(totalTime);
                Log.d("BAR","MAX: "+mediaPlayer.getDuration());
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
                resumePlayback();
                playing = true;
                playIcon.setImageResource(R.drawable.ic_media_pause);
                // The first progress update runs 100 ms after playback starts.
                handler.postDelayed(progressUpdater, 100);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
    /**
     * Clears the mediaplaying session flag that resumePlayback set to true.
     */
    protected void onStop() {
        super.onStop();
        AppSession.put("mediaplaying",false);//Set session to false
    }

    /**
     * Stops playback if it is running, then resets and releases the native player. Nulling the
     * field makes this method a no-op until prepareAndPlay runs again. The timer goes back to
     * showing the full clip length.
     */
    private void releasePlayer(){
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            timer.setText(totalTime);

            mediaPlayer = null;
        }
    }
    private void resumePlayback() {

        // Progress 1 marks a player just set up by prepareAndPlay.
        if(seekBar.getProgress()==1){
            timer.setBase(SystemClock.elapsedRealtime());
            timer.stop();
            // A fresh player starts from zero, whatever an earlier player was paused at.
            pausedAt=0;
        }

        if(pausedAt==0){
            timer.setBase(SystemClock.elapsedRealtime());
        }else {
            // Shifting the base forward by the paused span keeps the shown time frozen across a
            // pause. Example: base 1000 and paused at 5000 shows 4 s; resuming at 8000 gives base
            // 1000 + 8000 - 5000 = 4000, which still shows 4 s.
            timer.setBase(timer.getBase() + SystemClock.elapsedRealtime() - pausedAt);
        }
        mediaPlayer.start();
        timer.start();
        AppSession.put("mediaplaying",true);//Set session to true
    }

    /**
     * Records when the pause began so resumePlayback can shift the timer base; the player keeps
     * its position.
     */
    private void pausePlayback(){
        pausedAt=SystemClock.elapsedRealtime();
        timer.stop();
        mediaPlayer.pause();
    }




}
