/*
 * Shows the no_contact_msg text with a single button whose click handling is handed to
 * ContactUsClickListener, built with this activity.
 */
package com.cynevia.im.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.util.RippleEffect;

import unnamed.ContactUsClickListener;

public class ContactsHelpActivity extends ParentActivity{

	TextView		helpText;
	Button			helpButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_help);
		helpText = (TextView) findViewById(R.id.contact_help_text);
		helpButton = (Button) findViewById(R.id.contact_help_addnumber_btn);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Text is read through the application context rather than this activity's own resources.
        helpText.setText(MainApplication.getAppContext().getString(R.string.no_contact_msg));
        RippleEffect.applyRippleEffect(helpButton, "#88A9F5F2");
		helpButton.setOnClickListener(new ContactUsClickListener(this));
	}

    @Override
    public void onBackPressed() {
        // Back just finishes this activity without calling the superclass handler.
        finish();
    }
}
