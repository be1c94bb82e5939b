/*
 * Touch handler for the mic button that drives press-and-hold voice recording. A press with empty
 * input in a non-corporate chat either starts recording, if the audio and storage permissions are
 * granted, or requests them. A release either sends typed text or stops the recorder and keeps or
 * discards the clip by its length. It returns true for every event, so it consumes the whole
 * gesture.
 */
package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;
import com.cynevia.im.util.RecordedAudio;

import java.io.File;

public class VoiceRecordTouchListener implements View.OnTouchListener {
    final ChatActivity activity;

    public VoiceRecordTouchListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // Recording starts only with an empty input in a non-corporate chat; any other
                // press does nothing here.
                if (ChatActivity.getMessageInput(activity).getText().toString().length() == 0 && !ChatActivity.isCorporateChat(activity)){
                    if (ChatActivity.getPermissionsManager(activity).hasPermission(activity, Manifest.permission.RECORD_AUDIO) && ChatActivity.getPermissionsManager(activity).hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && ChatActivity.getPermissionsManager(activity).hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        activity.findViewById(R.id.recordingContainer).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.emojiButton).setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.attachmentButton).setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.attachCam).setVisibility(View.INVISIBLE);
                        // The chronometer base is set to now, so the shown time starts at zero.
                        ChatActivity.getRecordingChronometer(activity).setBase(SystemClock.elapsedRealtime());
                        ChatActivity.getRecordingChronometer(activity).start();
                        activity.startRecording();
                        // Orientation stays locked while recording so the screen cannot rotate
                        // mid-gesture; the release sets it back to sensor.
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    }
                    else {
                        //request the missing recording permissions
                        ChatActivity.getPermissionsManager(activity).getPermissionifNotAvailble(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 111);
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Text in the input makes the button act as send, and the message goes out with
                // the text type string instead of ending a recording.
                if (ChatActivity.getMessageInput(activity).getText().length() > 0) {
                    ChatActivity.triggerSendMessage(activity, activity.getString(R.string.text));
                }
                else if (ChatActivity.getMessageInput(activity).getText().toString().length() == 0) {
                    // The recorder is released first; then the file at the audio path is opened
                    // with MediaPlayer only to read its duration.
                    ChatActivity.releaseRecorderOf(activity);
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(ChatActivity.getAudioFilePath(activity)));
                    // A clip of at least 1000 ms goes to the RecordedAudio screen as a local file
                    // with request code 47. A null player or a shorter clip counts as too short.
                    if (mp != null && mp.getDuration() >= 1000) {

                        Intent i = new Intent(MainApplication.getAppContext(), RecordedAudio.class);
                        i.putExtra("audio_path", ChatActivity.getAudioFilePath(activity));
                        i.putExtra("islocal", true);
                        activity.startActivityForResult(i, 47);

                    } else {
                        // A new hint toast is made only when none exists or the last one is no
                        // longer visible, so repeated quick taps do not stack toasts.
                        if (ChatActivity.getToast(activity) == null || ChatActivity.getToast(activity).getView().getWindowVisibility() != View.VISIBLE) {
                            ChatActivity.setToast(activity, Toast.makeText(activity.getApplicationContext(), "Press mic and record voice", Toast.LENGTH_SHORT));
                            ChatActivity.getToast(activity).show();
                        }
                        File file = new File(ChatActivity.getAudioFilePath(activity));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // The player served only to measure the recording.
                    if (mp != null) {
                        mp.release();
                    }
                    // The UI reset goes through runOnUiThread, which runs it at once when already
                    // on the UI thread.
                    activity.runOnUiThread(new ResetRecordUiTask(this));
                }

                break;
        }

        return true;
    }
}
