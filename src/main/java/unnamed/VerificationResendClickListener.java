/*
 * On a resend tap, the submit button is disabled first so it cannot be pressed again, and then the
 * activity's triggerSubmit runs the submission.
 */
package unnamed;

import android.view.View;

import com.cynevia.im.activity.VerificationActivity;

public class VerificationResendClickListener implements View.OnClickListener{

	final VerificationActivity activity;

	public VerificationResendClickListener(VerificationActivity verificationActivity) {
		super();
		this.activity = verificationActivity;
	}

	@Override
	public void onClick(View v) {
        VerificationActivity.getSubmitButton(activity).setEnabled(false);
        VerificationActivity.triggerSubmit(activity);
	}

}
