/*
 * Entry screen that branches on login state: a logged-in user goes straight to HomeActivity, and
 * everyone else gets the permission request and three slides that lead to VerificationActivity.
 */
package com.cynevia.im.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.github.paolorotolo.appintro.AppIntro;
import com.cynevia.im.R;
import com.cynevia.im.fragment.IntroFragment;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.Utils;

/*
 * This Class requests the permissions and shows the intro slides including the terms and conditions.
 * When the user presses done, the user moves to the verification activity.
 */
public class IntroductionActivity extends AppIntro implements IntroFragment.OnFragmentInteractionListener {

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // A logged-in user skips the permission request and slides entirely; finish() keeps this
        // screen off the back stack.
        if (Utils.isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            // Asks PermissionsManager for the whole list under request code 1 before the slides
            // are built.
            PermissionsManager.getInstance(this).getPermissionifNotAvailble(new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS, Manifest.permission.WAKE_LOCK, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_SETTINGS, Manifest.permission.RECORD_AUDIO}, 1);

            addSlide(IntroFragment.newInstance("Nimbo Chat", "Welcom to freedom, catch up with your friend and have fun", "#41b0e5", R.drawable.slider1));
            addSlide(IntroFragment.newInstance("Incognito Mode", "Chat with no history just select incognito mode in options.", "#282c2e", R.drawable.slider2));
            addSlide(IntroFragment.newInstance("Terms & Conditions", "By using Nimbo Chat you agree with all terms and condition", "#e5a941", R.drawable.slider3));

            // The progress dots are disabled and Skip is hidden, so the only way forward is
            // through the slides to the Done button.
            setProgressButtonEnabled(false);
            nextButton.setEnabled(true);
            setZoomAnimation();

            setBarColor(Color.TRANSPARENT);
            setSeparatorColor(Color.TRANSPARENT);

            showSkipButton(false);
            setDoneText("Start Messaging");
            showDoneButton(true);

        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }


    @Override
    public void onSkipPressed() {

    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {
        // finish() here means back from verification does not return to the slides.
        startActivity(new Intent(IntroductionActivity.this, VerificationActivity.class));
        finish();


    }

    @Override
    public void onSlideChanged() {

    }

    /**
     * The empty override makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
