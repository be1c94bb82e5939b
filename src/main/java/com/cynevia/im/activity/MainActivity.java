/*
 * Entry screen that routes the user. A signed-in user is sent straight to HomeActivity and this
 * screen closes. Anyone else sees a layout with one verify button, which opens
 * VerificationActivity and closes this screen. On the signed-out path it also asks for a batch of
 * permissions under request code 1, and ignores the result. An intent carrying the boolean extra
 * EXIT shows a session-expired toast first.
 */
package com.cynevia.im.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RippleEffect;
import com.cynevia.im.util.Utils;

public class MainActivity extends ParentActivity implements View.OnClickListener{

    private Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));

        // finish() only marks the activity to close and does not return, so the login check below
        // still runs.
        if(getIntent().getBooleanExtra("EXIT", false)){
            Toast.makeText(MainApplication.getAppContext(), "App Session Expired!", Toast.LENGTH_SHORT).show();
            MainActivity.this.finish();
        }
        if (Utils.isLoggedIn()) {
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        } else {
            // Views are looked up only on this branch, so verifyButton stays null when the user is
            // already signed in.
            setContentView(R.layout.activity_main);
            getSupportActionBar().hide();
        verifyButton = (Button) findViewById(R.id.verify_button);
            RippleEffect.applyRippleEffect(verifyButton, "#88A9F5F2");
        verifyButton.setOnClickListener(this);
            applyFonts();

        PermissionsManager.getInstance(this).getPermissionifNotAvailble(new String[] {Manifest.permission.INTERNET,Manifest.permission.READ_CONTACTS
                ,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE
                ,Manifest.permission.SEND_SMS,Manifest.permission.WAKE_LOCK,Manifest.permission.WRITE_CONTACTS
        ,Manifest.permission.WRITE_SETTINGS,Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void applyFonts() {
        verifyButton.setTypeface(Constants.TYPEFACE);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.verify_button :
                openVerificationActivity();
                break;
            default :
                break;
        }
    }

    /**
     * finish() takes this screen off the back stack, so pressing back from verification does not
     * come back here.
     */
    private void openVerificationActivity() {
        Intent intent = new Intent(MainApplication.getAppContext(), VerificationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }
}
