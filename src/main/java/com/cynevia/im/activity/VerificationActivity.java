/*
 * Collects the user's country and phone number and asks the server to send a verification code.
 * The country is prefilled from the mobile network's ISO code, matched against the region_codes
 * and region_names arrays, and can be changed through CountryCodeActivity (request 1). submitPhone
 * validates the input, drops one leading zero and joins the dial code and number before calling
 * getVerificationCode. A reply with a code stores it and the dial code in AppSession and opens
 * EnterCodeActivity. Static bridges expose submitPhone and the submit button to code outside the
 * class, and back presses are ignored.
 */
package com.cynevia.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import application.AppSession;
import application.FontsOverride;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.dto.VerificationCodeResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.CountryCodes;
import com.cynevia.im.util.Dialog;
import com.cynevia.im.util.KeyBoard;
import com.cynevia.im.util.Loading;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.RippleEffect;

import java.util.Arrays;
import java.util.List;

import unnamed.VerificationResendClickListener;

/**
 * Activity to input the phone number of the user and send the verification code
 */
public class VerificationActivity extends ParentActivity implements View.OnClickListener, ServerConnectionListener {

	PermissionsManager permissionsManager;

	public static Button getSubmitButton(VerificationActivity verificationActivity) {
		return verificationActivity.submitButton;
	}

	public static void triggerSubmit(VerificationActivity verificationActivity) {
		verificationActivity.submitPhone();
	}

	private ServerConnectionListener listener;

	private TextView countryNameText;
	private TextView countryCodeText;
	private EditText phoneField;
	/**
	 * Set in onCreateOptionsMenu, so it is null until the menu exists; submitPhone disables it and
	 * onFailure enables it again.
	 */
	private MenuItem nextMenuItem;
	private CheckBox checkBox;
	private Button submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_signup);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));

		listener = this;

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		initUIComponents();

		setClickListeners();

		applyFonts();

		permissionsManager = PermissionsManager.getInstance(this);
		// Ask for runtime permissions on newer Android versions
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			requestPermissions();
		}
	}

	private void applyFonts() {
		TextView telCodesText = (TextView) findViewById(R.id.tel_code);
		telCodesText.setTypeface(Constants.TYPEFACE);
		countryCodeText.setTypeface(Constants.TYPEFACE);
		countryNameText.setTypeface(Constants.TYPEFACE);
		phoneField.setTypeface(Constants.TYPEFACE);
		countryCodeText.setTypeface(Constants.TYPEFACE);
		submitButton.setTypeface(Constants.TYPEFACE);
		FontsOverride.setActionModeTitle(
				(String) getSupportActionBar().getTitle(),
				getSupportActionBar());
	}

	private void setClickListeners() {
		if (countryNameText != null)
			countryNameText.setOnClickListener(this);
		countryCodeText.setOnClickListener(this);

		// Submit clicks go to VerificationResendClickListener, so onClick handles only the two
		// country views.
		submitButton.setOnClickListener(new VerificationResendClickListener(this));
	}

	/**
	 * Submit the phone number to get the verification code
	 * We check that the region and number are filled in and the number has at least 5 digits.
	 */
	private void submitPhone() {

		// Closes any dialog left from an earlier attempt before validating again.
		Dialog.finish();

		// Checks run in order: region, empty number, then fewer than 5 characters; each failure
		// shows a dialog and enables the submit button again.
		if (countryNameText.getText().toString().length() == 0) {
			Dialog.NetworkFailure(this, getString(R.string.alert_title),
					getString(R.string.validation_region));
			submitButton.setEnabled(true);
		} else if (phoneField.getEditableText().toString().length() == 0) {
			Dialog.NetworkFailure(this, getString(R.string.alert_title),
					getString(R.string.validation_enter_number));
			submitButton.setEnabled(true);
		} else if (phoneField.getEditableText().toString().length() < 5) {
			Dialog.NetworkFailure(this, getString(R.string.alert_title),
					getString(R.string.invalid_number));
			submitButton.setEnabled(true);
		} else {
			String phoneNumber = phoneField.getEditableText().toString();
			// Only one leading zero is removed, e.g. "0712345" becomes "712345".
			if (phoneNumber.charAt(0) == '0')
				phoneNumber = phoneNumber.substring(1);
			if (ConnectionDetector.isConnectingToInternet(this)) {
				KeyBoard.hide(this);
				Loading.show(this, false, getString(R.string.progress_sending_code));
				// Next stays disabled until a reply; onFailure enables it again, onSuccess does
				// not.
				nextMenuItem.setEnabled(false);


				RestCallback<VerificationCodeResponse> callback = new RestCallback<>(this, 1);
				// E.g. "+44" and "712345" give "44712345".
				String number = countryCodeText.getText().toString().replace("+", "") + phoneNumber;
				MainApplication.getRestClient().getApiService().getVerificationCode(number, callback);

			} else {
				Dialog.NetworkFailure(this, getString(R.string.alert_title),
						getString(R.string.str_check_connectivity));
				submitButton.setEnabled(true);
			}
		}
	}

	/**
	 * Open the registered country codes screen
	 */
	private void openCountryCodes() {
		Intent intent = new Intent(this,
				com.cynevia.im.activity.CountryCodeActivity.class);
		KeyBoard.hide(this);
		// Request code 1 here belongs to onActivityResult; it is separate from the REST callback's
		// code 1.
		startActivityForResult(intent, 1);
	}

	/**
	 * Initialize all UI components
	 */
	protected void initUIComponents() {
		phoneField = (EditText) findViewById(R.id.phoneNumberField);
		countryNameText = (TextView) findViewById(R.id.selectedCountryNameText);
		countryCodeText = (TextView) findViewById(R.id.countryCodeText);
		// Needs countryCodeText and countryNameText found first, since a match writes into both.
		detectCountry();
		checkBox = (CheckBox)findViewById(R.id.checkbox);
		checkBox.setVisibility(View.GONE);
		phoneField.clearFocus();
		submitButton = ((Button) findViewById(R.id.submitButton));

		RippleEffect.applyRippleEffect(submitButton,"#88A9F5F2");

	}

	/**
	 * Detect the country of the mobile network and set its country code in the
	 * country code text view
	 */
	private void detectCountry() {
		// Any exception during detection is printed and leaves the country fields as they were.
		try {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context
					.TELEPHONY_SERVICE);
			String countryIso = tm.getNetworkCountryIso();
			if (countryIso == null || countryIso.equalsIgnoreCase(""))
				return;
			List<String> countryNames = Arrays.asList(getResources()
					.getStringArray(R.array.region_names));
			List<String> countryCodes = Arrays.asList(getResources()
					.getStringArray(R.array.region_codes));
			// CountryCodes turns the ISO code into a dial code, and the index of its match in
			// region_codes picks the name from region_names; if the two arrays differ in length,
			// nothing is set.
			String code = CountryCodes.getCode(countryIso);
			if (countryNames.size() == countryCodes.size()) {
				for (int i = 0; i < countryCodes.size(); ++i) {
					String regionCode = countryCodes.get(i);
					if (regionCode.equalsIgnoreCase(code)) {
						countryCodeText.setText("+" + code);
						countryNameText.setText(countryNames.get(i));
						InputMethodManager imm = (InputMethodManager)
								getSystemService(Context.INPUT_METHOD_SERVICE);
						// A successful match also forces the soft keyboard open so the number can
						// be typed at once.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.selectedCountryNameText:
			case R.id.countryCodeText: {
				openCountryCodes();
				break;
			}
		}
	}

	private void requestPermissions() {
		String permissions[] = new String[]{
				Manifest.permission.RECEIVE_SMS,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.WAKE_LOCK
		};
		permissionsManager.getPermissionifNotAvailble(permissions,0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				String code = data.getStringExtra(Constants.CODE);
				String name = data.getStringExtra(Constants.NAME);

				// The picker returns the code without "+", so it is added for display; submitPhone
				// and onSuccess strip it again.
				countryCodeText.setText("+" + code);
				countryNameText.setText(name);
				phoneField.setFocusable(true);
				phoneField.requestFocus();
				KeyBoard.show(this);
			}
		}
	}

	/**
	 * Left empty so the user cannot leave this step; the home item also calls this, so it does
	 * nothing as well.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.menuNext: {
				submitPhone();
				break;
			}

			case android.R.id.home: {
				onBackPressed();
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_verification, menu);
		nextMenuItem = menu.findItem(R.id.menuNext);
		// The Next item is hidden, so submission is expected from the submit button.
		nextMenuItem.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onSuccess(ServerResponse response) {

		// The button and loading dialog are reset before the response is checked, so both outcomes
		// leave the screen usable.
		submitButton.setEnabled(true);
		Loading.cancel();
		// A null response or one without a code keeps the user here with an invalid-number toast.
		if (response != null && ((VerificationCodeResponse) response).getCode() != null) {

			// The number is rebuilt from the current fields the same way submitPhone built it.
			String countryCode = countryCodeText.getText().toString().replace("+", "");
			String localPhone = phoneField.getEditableText().toString();
			if (localPhone.charAt(0) == '0')
				localPhone = localPhone.substring(1);
			String fullNumber = "" + countryCode + localPhone;


			AppSession.put(Constants.CODE, ((VerificationCodeResponse) response).getCode());
			AppSession.put("countryCode", countryCode);


			Intent intent = new Intent(this, EnterCodeActivity.class);
			intent.putExtra(Constants.NUMBER, fullNumber);

			startActivity(intent);
			// Finishing removes this screen from the back stack after EnterCodeActivity starts.
			finish();

		} else
			Toast.makeText(this, getString(R.string.invalid_number), Toast
					.LENGTH_SHORT).show();

	}

	@Override
	public void onFailure(ServerResponse response) {
		submitButton.setEnabled(true);
		// Failure re-enables both submit controls so the user can retry.
		nextMenuItem.setEnabled(true);
		Loading.cancel();
		Dialog.NetworkFailure(this, getString(R.string.alert_title),
				getString(R.string.str_check_connectivity));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String permissions[], @NonNull int[] grantResults) {
		switch (requestCode) {
			case 0: {
				if (grantResults.length > 1
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				}
				return;
			}
		}
	}

}
