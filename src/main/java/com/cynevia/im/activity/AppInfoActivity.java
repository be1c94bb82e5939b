/*
 * Shows an app information screen with terms-of-use and privacy-policy entries and the installed
 * version name. Tapping either entry opens WebViewActivity with that page's address and title
 * passed as extras. Both entries share one click timestamp, so taps are throttled across the whole
 * screen rather than per entry.
 */
package com.cynevia.im.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import application.FontsOverride;

import com.cynevia.im.R;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.RippleEffect;

public class AppInfoActivity extends ParentActivity implements
		View.OnClickListener {

	private	TextView privacyView, termsView, versionView;
	/**
	 * Updated only by accepted clicks, so a tap on either entry blocks taps on both for the next
	 * second.
	 */
	private long lastClickTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_info);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.app_info));
		
		termsView = (TextView) findViewById(R.id.terms_of_use_tv);
		privacyView = (TextView) findViewById(R.id.privacy_policy_tv);
		versionView = (TextView) findViewById(R.id.version_tv);
		
		RippleEffect.applyRippleEffect(privacyView, "#88C0C0C0");
		RippleEffect.applyRippleEffect(termsView, "#88C0C0C0");
		RippleEffect.applyRippleEffect(versionView, "#88C0C0C0");
		
		// Stays empty when the package lookup throws, in which case the label reads "Version: "
		// with nothing after it.
		String	version = "";
		
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			
		}
		
		versionView.setText("Version: " + version);
		
		// Only these two entries get a listener; the version line has a ripple but ignores taps.
		termsView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		
		applyFonts();
		
	}

    private void applyFonts() {
        termsView.setTypeface(Constants.TYPEFACE);
        privacyView.setTypeface(Constants.TYPEFACE);
        versionView.setTypeface(Constants.TYPEFACE);
        // Reads back the title set in onCreate, so this must run after setTitle.
        FontsOverride.setActionModeTitle((String) getSupportActionBar().getTitle(),getSupportActionBar());
    }

    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			break;
		}
		// Runs after onBackPressed for the home button too, returning whatever the superclass
		// decides.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Ignore clicks that follow each other within one second
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}
		// Timestamp is taken only after the check passes. For example, with clicks at 5000 ms and
		// 5600 ms the second is dropped (600 < 1000), and one at 6100 ms is accepted because it is
		// 1100 ms after the last accepted click.
		lastClickTime = SystemClock.elapsedRealtime();

		switch (v.getId()) {
		case R.id.terms_of_use_tv:
			openWebPage("http://messenger.example/terms", getString(R.string.terms_of_use));
			break;
		case R.id.privacy_policy_tv:
			openWebPage("http://messenger.example/privacy", getString(R.string.privacy_policy));
			break;
		}
	}
	
	/**
	 * Passes the page under the "url" and "title" extra keys.
	 */
	private void openWebPage(String url, String title) {
		Intent web = new Intent(AppInfoActivity.this, WebViewActivity.class);
		web.putExtra("url", url);
		web.putExtra("title", title);
		startActivity(web);
		
	}

}
