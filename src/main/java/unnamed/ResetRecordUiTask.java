/*
 * Restores the chat input row after a voice recording. It hides the recording container, shows the
 * emoji, attachment and camera buttons again, stops the chronometer and refocuses the message
 * input. It reaches the activity through the owning touch listener.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.R;
import com.cynevia.im.activity.ChatActivity;

class ResetRecordUiTask implements Runnable {
    final VoiceRecordTouchListener owner;
    ResetRecordUiTask(VoiceRecordTouchListener owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.activity.findViewById(R.id.recordingContainer).setVisibility(View.GONE);
        owner.activity.findViewById(R.id.emojiButton).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.attachmentButton).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.attachCam).setVisibility(View.VISIBLE);

        ChatActivity.getRecordingChronometer(owner.activity).stop();
        ChatActivity.getMessageInput(owner.activity).requestFocus();
    }
}
