/*
 * Tests launch routing, phone sign-up and the country picker under Robolectric. In the main flow,
 * VerificationActivity takes a country and a local number and leads to EnterCodeActivity. That
 * screen compares the typed code with the one stored in AppSession. A match signs the user in,
 * opens the profile and home screens and starts XMPPService, which the test then runs itself to
 * confirm the XMPP login. pickCountry skips the picker screen by passing its result straight back
 * to the verification screen.
 */
package com.cynevia.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cynevia.im.activity.CountryCodeActivity;
import com.cynevia.im.activity.EnterCodeActivity;
import com.cynevia.im.activity.HomeActivity;
import com.cynevia.im.activity.MainActivity;
import com.cynevia.im.activity.ProfileActivity;
import com.cynevia.im.activity.VerificationActivity;
import com.cynevia.im.service.XMPPController;
import com.cynevia.im.service.XMPPService;
import com.cynevia.im.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import application.AppSession;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        TestSupport.disconnect(null);
    }

    @Test
    public void launchSignedOutOffersVerificationAndSignedInGoesHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.verify_button).performClick();
        assertEquals(VerificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With a number and a password in the session, MainActivity goes straight to home and
        // finishes itself without any tap.
        AppSession.put(Constants.NUMBER, "919800000001");
        AppSession.put("password", "secret");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void signUpWithTheRightCodeSignsInAndLogsIntoXmpp() throws Exception {
        // Dropping the first two characters of a fresh number gives the local part. With country
        // 91 chosen, a local part L must come back as "91" followed by L in the number extra.
        String local = TestSupport.newNumber().substring(2);
        final VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // Taps the selected-country label, while the other test taps the code text, so both views
        // are shown to open the picker.
        pickCountry(verification, R.id.selectedCountryNameText, "91", "India");
        ((EditText) verification.findViewById(R.id.phoneNumberField)).setText(local);
        VerificationActivity.getSubmitButton(verification).performClick();
        // peekNextStartedActivity leaves the intent in place for the next line to take, and the
        // wait covers the asynchronous request made before the screen moves on.
        TestSupport.idleUntil("the code screen", 10000, () -> shadowOf(verification).peekNextStartedActivity() != null);
        Intent enterCode = shadowOf(verification).getNextStartedActivity();
        assertEquals(EnterCodeActivity.class.getName(), enterCode.getComponent().getClassName());
        assertEquals("91" + local, enterCode.getStringExtra(Constants.NUMBER));
        // The issued code is read from the session, where the verification step saved it, so the
        // test can type it the way a user would.
        String code = AppSession.get(Constants.CODE);
        assertEquals(6, code.length());

        final EnterCodeActivity codeScreen = Robolectric.buildActivity(EnterCodeActivity.class, enterCode).setup().get();
        ((EditText) codeScreen.findViewById(R.id.enter_code_input)).setText(code);
        TestSupport.idleUntil("sign-in", 10000, codeScreen::isFinishing);
        assertEquals("91" + local, AppSession.get(Constants.NUMBER));
        assertTrue(AppSession.get("password").length() > 0);
        assertTrue(AppSession.getInt("primaryId") > 0);
        // no name yet: the profile screen opens over the home screen
        Intent profile = shadowOf(codeScreen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra(codeScreen.getString(R.string.who_set_profile), false));
        // Started activities come back in launch order, so the profile screen was started before
        // the home screen.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(codeScreen).getNextStartedActivity().getComponent().getClassName());

        // Robolectric only records a started service, so the test builds the service and delivers
        // the start command itself.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(XMPPService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(XMPPService.class, service).create().startCommand(0, 1);
        // Both static checks must pass, because a connection without a login does not count.
        TestSupport.idleUntil("the XMPP login", 10000, () -> XMPPController.isConnected() && XMPPController.isloggedin());
    }

    @Test
    public void wrongCodeAndEmptyPhoneStopWithAMessage() throws Exception {
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        // Only the country is chosen and the phone field stays empty.
        pickCountry(verification, R.id.countryCodeText, "91", "India");
        VerificationActivity.getSubmitButton(verification).performClick();
        assertEquals(verification.getString(R.string.validation_enter_number),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // An empty number shows the validation alert and starts no screen.
        assertNull(shadowOf(verification).getNextStartedActivity());

        // The stored code is 123456 but 654321 is typed, so the match fails on the device.
        AppSession.put(Constants.CODE, "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCodeActivity.class)
                .putExtra(Constants.NUMBER, "919800000002");
        EnterCodeActivity codeScreen = Robolectric.buildActivity(EnterCodeActivity.class, intent).setup().get();
        ((EditText) codeScreen.findViewById(R.id.enter_code_input)).setText("654321");
        TestSupport.idleUntil("the message", 2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(codeScreen.getString(R.string.enter_code_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!codeScreen.isFinishing());
        // The password value is the same after both failures, which shows that neither attempt
        // signed in.
        assertEquals("blank_string_key", AppSession.get("password"));

        // the code matches the stored one, but the backend issued none for this number
        AppSession.put(Constants.CODE, "654321");
        ((EditText) codeScreen.findViewById(R.id.enter_code_input)).setText("654321");
        // Once the code matches, the check moves on to the backend, which refuses. The screen then
        // shows the connectivity message instead of the invalid-code one.
        TestSupport.idleUntil("the refusal", 10000, () -> codeScreen.getString(R.string.str_check_connectivity)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(!codeScreen.isFinishing());
        assertEquals("blank_string_key", AppSession.get("password"));
    }

    @Test
    public void countryPickerSearchNarrowsAndTapHandsCodeBack() throws Exception {
        final CountryCodeActivity picker = Robolectric.buildActivity(CountryCodeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.country_list);
        // The unfiltered count is kept to prove that the filter shrank the list.
        int all = list.getAdapter().getItemCount();
        // Filtering runs asynchronously, so the count is polled until it drops below the full
        // count.
        CountryCodeActivity.getAdapter(picker).getFilter().filter("Ind");
        TestSupport.idleUntil("the filter", 2000, () -> list.getAdapter().getItemCount() < all);
        assertTrue(list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // The RecyclerView has no child rows until it has been measured and laid out.
        list.layout(0, 0, 720, 1280);
        // the screen ignores a tap within a second of the last one (and of boot)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.view.View row = list.getChildAt(0);
        assertNotNull(row);
        // The first row is a match for "Ind". Tapping it must finish the picker with RESULT_OK and
        // return that country's name and code.
        row.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(result.getStringExtra("name").contains("Ind"));
        assertNotNull(result.getStringExtra("code"));
    }

    /**
     * Taps the given view and checks that it opened the picker. It then delivers a RESULT_OK
     * intent with code and name extras straight to the verification screen, as if a country had
     * been tapped in the picker.
     */
    private static void pickCountry(VerificationActivity verification, int tapped, String code, String name) {
        verification.findViewById(tapped).performClick();
        Intent pick = shadowOf(verification).getNextStartedActivity();
        assertEquals(CountryCodeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(verification).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(Constants.CODE, code).putExtra(Constants.NAME, name));
    }
}
