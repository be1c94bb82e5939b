/*
 * Counts down on the chat screen. Each tick logs the whole seconds left, and when the time runs
 * out the contact's typing status is refreshed through ChatActivity.
 */
package unnamed;

import android.os.CountDownTimer;
import android.util.Log;

import com.cynevia.im.activity.ChatActivity;

public class ChatCountdownTimer extends CountDownTimer {

    final ChatActivity activity;

    public ChatCountdownTimer(ChatActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder, so 2,500 ms left logs as 2.
        Log.d("Log Counter:", "Sec: " + millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        ChatActivity.refreshTypingStatus(activity);
    }
}
