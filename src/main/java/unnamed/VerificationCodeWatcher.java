/*
 * Watches the verification code field. As soon as the field holds exactly six characters, it
 * submits the code. If XMPP is not connected, it also starts the connection and the alarm service.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import application.MainApplication;

import com.cynevia.im.activity.EnterCodeActivity;
import com.cynevia.im.service.XMPPController;

public class VerificationCodeWatcher implements TextWatcher {

    final EnterCodeActivity activity;

    public VerificationCodeWatcher(EnterCodeActivity activity) {
        super();
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The field is read through the static getter, not from s. Every edit that leaves six
        // characters verifies again, so retyping the last digit submits once more.
        if (EnterCodeActivity.getCodeInput().getText().toString().length() == 6) {
            EnterCodeActivity.verifyCode(activity);
            // The connection start is skipped when XMPP is already connected.
            if (!XMPPController.isConnected()) {

                Log.d("XMPP", "Connect and Login");
                MainApplication.initiateService();
                MainApplication.StartAlaramService();
            }
        }
    }

    public void afterTextChanged(Editable s) {

    }
}
