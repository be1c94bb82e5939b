package com.cynevia.im.activity;

import android.content.Intent;
import android.os.Bundle;

import application.MainApplication;

/**
 * Opens the home screen and then the chat with the user passed in the extras.
 */
public class PushActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
        startActivity(new Intent(this, HomeActivity.class));
        Intent chatIntent = new Intent(MainApplication.getAppContext(), ChatActivity.class);
        chatIntent.putExtra("user",getIntent().getExtras().getSerializable("user"));
        chatIntent.putExtra("corporate",getIntent().getExtras().getBoolean("corporate",false));
        startActivity(chatIntent);
    }
}
