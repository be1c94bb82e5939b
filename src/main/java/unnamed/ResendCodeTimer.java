/*
 * Waits out a countdown on the code entry screen and then enables the resend button; ticks do
 * nothing.
 */
package unnamed;

import android.os.CountDownTimer;

import com.cynevia.im.activity.EnterCodeActivity;

public class ResendCodeTimer extends CountDownTimer {

    final EnterCodeActivity activity;

    public ResendCodeTimer(EnterCodeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // The button is enabled only once the whole countdown has run.
        EnterCodeActivity.getResendButton(activity).setEnabled(true);
    }
}
