package com.cynevia.im.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.dto.AuthenticateUserResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.dto.VerificationCodeResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Dialog;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.RestCallback;

import unnamed.ResendCodeTimer;
import unnamed.VerificationCodeWatcher;

/**
 * Second sign-up step: the user types the 6-character code sent for the number given in
 * VerificationActivity. The code is compared with the one the server returned (AppSession
 * Constants.CODE); a match signs in (request 2) and stores the credentials, then Home opens.
 * The resend button is enabled by ResendCodeTimer and asks for a new code (request 1).
 */
public class EnterCodeActivity extends ParentActivity implements ServerConnectionListener, View.OnClickListener {

    /**
     * Static, because VerificationCodeWatcher reads it without an activity.
     */
    private static EditText codeInput;
    private Button resendButton;
    private ResendCodeTimer timer;
    private String number;

    public static EditText getCodeInput() {
        return codeInput;
    }

    public static Button getResendButton(EnterCodeActivity activity) {
        return activity.resendButton;
    }

    public static void verifyCode(EnterCodeActivity activity) {
        activity.verify();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code);

        number = getIntent().getStringExtra(Constants.NUMBER);

        ((TextView) findViewById(R.id.enter_code_number)).setText("+" + number);
        codeInput = (EditText) findViewById(R.id.enter_code_input);
        codeInput.addTextChangedListener(new VerificationCodeWatcher(this));
        resendButton = (Button) findViewById(R.id.enter_code_resend);
        resendButton.setOnClickListener(this);
        resendButton.setEnabled(false);

        timer = new ResendCodeTimer(this, 60000, 1000);
        timer.start();
    }

    @Override
    public void onClick(View v) {
        resendButton.setEnabled(false);
        MainApplication.getRestClient().getApiService().getVerificationCode(number,
                new RestCallback<VerificationCodeResponse>(this, 1));
        timer.start();
    }

    private void verify() {
        String code = codeInput.getText().toString();
        if (!code.equals(AppSession.get(Constants.CODE))) {
            Dialog.NetworkFailure(this, getString(R.string.alert_title), getString(R.string.enter_code_invalid));
            codeInput.setText("");
            return;
        }
        Loading.show(this, false, getString(R.string.enter_code_verifying));
        MainApplication.getRestClient().getApiService().authenticateUser(number, code, "",
                Build.MODEL, Build.VERSION.RELEASE, Build.SERIAL, Build.DISPLAY,
                new RestCallback<AuthenticateUserResponse>(this, 2));
    }

    @Override
    public void onSuccess(ServerResponse response) {
        if (response.getRequestCode() == 1) {
            if (((VerificationCodeResponse) response).getCode() != null)
                AppSession.put(Constants.CODE, ((VerificationCodeResponse) response).getCode());
            return;
        }
        AuthenticateUserResponse user = (AuthenticateUserResponse) response;
        if (user.getPassword() == null) {
            // the backend refused the code (an error answer carries no account)
            onFailure(response);
            return;
        }
        Loading.cancel();
        AppSession.put(Constants.NUMBER, number);
        AppSession.put("password", user.getPassword());
        AppSession.put("primaryId", Integer.parseInt(user.getPrimaryId()));
        AppSession.put("name", user.getName() != null ? user.getName() : "");
        AppSession.put("status_message", user.getStatusMessage() != null ? user.getStatusMessage() : "");
        AppSession.put(getString(R.string.key_full_picture_url), user.getProfileImage() != null ? user.getProfileImage() : "");
        AppSession.put("amazon_access_key", user.getAmazonAccessKey());
        AppSession.put("amazon_secret_key", user.getAmazonSecretKey());
        AppSession.put("issignup", true);
        timer.cancel();

        // Home starts the XMPP service, which now logs in with the stored credentials. Without
        // a name, the profile screen opens on top of Home and stays until a name is saved.
        Intent home = new Intent(this, HomeActivity.class);
        if (AppSession.get("name").length() == 0) {
            Intent profile = new Intent(this, ProfileActivity.class);
            profile.putExtra(getString(R.string.who_set_profile), true);
            startActivities(new Intent[]{home, profile});
        } else {
            startActivity(home);
        }
        finish();
    }

    @Override
    public void onFailure(ServerResponse response) {
        Loading.cancel();
        if (response.getRequestCode() == 2) {
            Dialog.NetworkFailure(this, getString(R.string.alert_title), getString(R.string.str_check_connectivity));
            codeInput.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        timer.cancel();
        startActivity(new Intent(this, VerificationActivity.class));
        finish();
    }
}
