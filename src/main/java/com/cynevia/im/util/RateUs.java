/*
 * Shows a small dialog-style screen that serves either as a rate prompt with ok and cancel, or,
 * when the intent carries modechange true, as a one-button notice about a mode change. Click
 * behaviour lives in listener classes that receive this activity.
 */
package com.cynevia.im.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.AppSession;

import com.cynevia.im.R;

import unnamed.RateUsOkListener;
import unnamed.RateUsCancelListener;
import unnamed.ModeChangeConfirmListener;

public class RateUs extends AppCompatActivity{
    TextView okButton,cancelButton;
    LinearLayout confirmLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.rateus_layout);

        okButton=(TextView)findViewById(R.id.btnrateok);
        cancelButton=(TextView)findViewById(R.id.btnratecancel);
        RippleEffect.applyRippleEffect(okButton,"#88A9F5F2");
        RippleEffect.applyRippleEffect(cancelButton,"#88A9F5F2");

        okButton.setOnClickListener(new RateUsOkListener(this));

        // A missing modechange extra counts as false and gives the rate prompt.
        Boolean modeChange=getIntent().hasExtra("modechange") ? getIntent().getBooleanExtra("modechange", false) : false;

        // In mode-change form the message comes from the msg extra, cancel is hidden, and the
        // checkbox starts from the stored DONT_SHOW_MODE_INFO flag. The confirm layout's listener
        // is handed that checkbox.
        if(modeChange){
            confirmLayout=(LinearLayout)findViewById(R.id.layout_confirm);
            TextView msgTxt=(TextView)findViewById(R.id.txt_msg);
            msgTxt.setText(getIntent().getStringExtra("msg"));


            CheckBox checkBox=(CheckBox)findViewById(R.id.check);
            if(AppSession.getBoolean(Constants.DONT_SHOW_MODE_INFO)) {
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
            okButton.setText("Ok");
            cancelButton.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.VISIBLE);
            confirmLayout.setOnClickListener(new ModeChangeConfirmListener(this,checkBox));

        }else{

            // Cancel gets a listener only in the rate prompt, because it is hidden in the other
            // form.
            cancelButton.setOnClickListener(new RateUsCancelListener(this));
        }


    }
}
