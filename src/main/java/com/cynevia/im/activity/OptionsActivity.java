/*
 * Settings screen made of tappable rows. One click handler routes every row: it opens another
 * screen, shows a dialog or starts a phonebook sync. The activity is also the
 * ServerConnectionListener for that sync and for invite results, and tells them apart by request
 * code: 13 marks an invite and any other code is handled as a sync. While a sync runs, the sync
 * row has no click listener, and the listener is given back on failure. A context menu stores a
 * chosen video resolution in AppSession under "rate".
 */
package com.cynevia.im.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.AppSession;
import application.FontsOverride;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.async.SyncPhoneBook;
import com.cynevia.im.async.UpdateContacts;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.Dialog;
import com.cynevia.im.util.PermissionsManager;
import com.cynevia.im.util.RippleEffect;

import unnamed.OptionsButtonBinder;

public class OptionsActivity extends ParentActivity implements View.OnClickListener, ServerConnectionListener {


/**
 * Holds this activity as the click listener; code outside the class reads it through
 * getClickListener.
 */
private View.OnClickListener clickListener;
private LinearLayout inviteRow;
private LinearLayout contactsHelpRow;
private LinearLayout syncContactsRow;
private LinearLayout contactUsRow;
private LinearLayout profileRow;
private LinearLayout appInfoRow;
/**
 * Same object as this, kept so it can be passed to SyncPhoneBook as the listener.
 */
private  ServerConnectionListener connectionListener;
    private LinearLayout incognitoRow;
/**
 * Elapsed-realtime time in milliseconds of the last accepted click; 0 means no click has been
 * accepted yet.
 */
private long lastClickTime = 0;
private PermissionsManager permissionsManager;

    /**
     * Static accessors that hand the private listener and sync row to code outside the class that
     * holds an OptionsActivity instance.
     */
    public static View.OnClickListener getClickListener(OptionsActivity activity) {
        return activity.clickListener;
    }

    public static LinearLayout getSyncContactsRow(OptionsActivity activity) {
        return activity.syncContactsRow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));

        // Fetched before the rows are wired, since the sync row's click handler needs it.
        permissionsManager = PermissionsManager.getInstance(this);
        profileRow = (LinearLayout) findViewById(R.id.profile_row);
        syncContactsRow = (LinearLayout) findViewById(R.id.sync_contacts_row);
        inviteRow = (LinearLayout) findViewById(R.id.invite_row);
        appInfoRow = (LinearLayout) findViewById(R.id.app_info_row);
        contactUsRow = (LinearLayout)findViewById(R.id.contact_us_row);
        incognitoRow = (LinearLayout) findViewById(R.id.hiddenmode_row);
        contactsHelpRow = (LinearLayout) findViewById(R.id.contacts_help_row);
        RippleEffect.applyRippleEffect(profileRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(appInfoRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(syncContactsRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(inviteRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(contactUsRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(incognitoRow,"#88C0C0C0");
        RippleEffect.applyRippleEffect(contactsHelpRow,"#88C0C0C0");
        profileRow.setOnClickListener(this);
        syncContactsRow.setOnClickListener(this);
        inviteRow.setOnClickListener(this);
        appInfoRow.setOnClickListener(this);
        contactUsRow.setOnClickListener(this);
        incognitoRow.setOnClickListener(this);
        contactsHelpRow.setOnClickListener(this);
        // Both fields simply refer to this activity; they are set in onCreate, before any click
        // can reach onClick or a sync callback.
        clickListener = this;
        connectionListener = this;
        applyTypefaces();
        // Runs after the views are found, since it may hide inviteRow.
        hideInviteRowIfSent();
    }

    // Hides the invite row once the invitation has been sent
    private void hideInviteRowIfSent() {
        if(AppSession.getBoolean(getString(R.string.application_invite_sent))) {
            inviteRow.setVisibility(View.GONE);
        }
    }
    private void applyTypefaces() {
        ((TextView)findViewById(R.id.text_profile)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_app_info)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_sync)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_invite)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_contact)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_hiddenmode)).setTypeface(Constants.TYPEFACE);
        ((TextView)findViewById(R.id.text_help)).setTypeface(Constants.TYPEFACE);
        // Restyles the action bar title set earlier in onCreate.
        FontsOverride.setActionModeTitle((String) getSupportActionBar().getTitle(), getSupportActionBar());
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home :
                // The home (up) arrow behaves exactly like the back button.
                onBackPressed();
                break;
            default :
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu offers the video rates handled in onContextItemSelected.
        this.getMenuInflater().inflate(R.menu.video_rate_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.rate160_120 :
                // Each item stores a resolution string under "rate"; an unknown item leaves the
                // stored value unchanged.
                AppSession.put("rate", "160x120");
                break;
            case R.id.rate_480_320 :
                AppSession.put("rate", "480x320");
                break;
            case R.id.rate_640_480 :
                AppSession.put("rate", "640x480");
                break;
            default :
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        // Updated only for accepted clicks. With clicks at 5000, 5600 and 6100 ms, the second is
        // dropped (600 < 1000) and the third passes (1100 since 5000).
        lastClickTime = SystemClock.elapsedRealtime();
        switch(v.getId()) {
            case R.id.profile_row :
                openProfileActivity();
                break;
            case R.id.sync_contacts_row : {

                // Runtime permission checks apply only above API 22; on older versions permissions
                // are granted at install, so this branch is skipped. Request code 43 is answered
                // in onRequestPermissionsResult, which resumes the sync.
                if(!permissionsManager.hasPermission(this,Manifest.permission.READ_CONTACTS) && Build.VERSION.SDK_INT > 22){
                    permissionsManager.getPermissionifNotAvailble(Manifest.permission.READ_CONTACTS, 43);
                    return;
                }
                // Without a connection the sync is not started and the row keeps its listener.
                if (ConnectionDetector.isConnectingToInternet(getApplication())) {
                    // The listener is removed so the row cannot start a second sync while one
                    // runs; onSuccess posts OptionsButtonBinder one second later, onFailure
                    // restores it at once.
                    syncContactsRow.setOnClickListener(null);
                    new SyncPhoneBook(this,connectionListener,3).execute();

                } else {
                    Toast.makeText(this,getString(R.string.no_internet_conn),Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.invite_row :
                openInviteActivity();
                break;
            case R.id.app_info_row :
                Intent appInfoIntent = new Intent(this, AppInfoActivity.class);
                startActivity(appInfoIntent);
                break;
                    case R.id.contact_us_row :
                        openWebPage("http://chatter.example/contact", "Contact us");
                        break;
            case R.id.hiddenmode_row:
                // The row changes no setting itself; it only opens the dialog with this message.
                Dialog.ModeChange(this,"Turn Incognito mode on from options and your friend will not be able to keep history of your messages!");
                break;

            case R.id.contacts_help_row :
                Intent contactsHelpIntent = new Intent(this, ContactsHelpActivity.class);
                startActivity(contactsHelpIntent);
                break;
            default :
                break;
        }
    }


    /**
     * Opens WebViewActivity with the page address and title passed as the "url" and "title"
     * extras.
     */
    private void openWebPage(String url, String tite) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", tite);
        startActivity(intent);
    }
    private void openInviteActivity() {
        Intent inviteIntent = new Intent(MainApplication.getAppContext(), InviteAllActivity.class);
        startActivity(inviteIntent);
    }

    private void openProfileActivity() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        // Request code 13 means the invite was sent: the flag is stored and the row is hidden at
        // once.
        if(response.getRequestCode() == 13) {
            AppSession.put(this.getString(R.string.application_invite_sent), true);
            hideInviteRowIfSent();
        } else {
            // Any other code is treated as a sync result and is handed to UpdateContacts.
            // OptionsButtonBinder is then posted on a Handler bound to the calling thread's
            // looper, to run one second later.
            new UpdateContacts(this, true).execute(new ServerResponse[]{response});
            final Handler handler = new Handler();
            handler.postDelayed(new OptionsButtonBinder(this), 1000);
        }
    }

    @Override
    public void onFailure(ServerResponse response) {
        // The same toast is shown for both invite and sync failures.
        Toast.makeText(this,getString(R.string.no_response_from_server),Toast.LENGTH_SHORT).show();
        // A failed invite stores false, so the invite row stays visible. A failed sync gives the
        // row its click listener back.
        if(response.getRequestCode() == 13) {
            AppSession.put(this.getString(R.string.application_invite_sent), false);
        } else {
            syncContactsRow.setOnClickListener(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request 43 (contacts for a sync) is handled. A denied or cancelled request (empty
        // grantResults) does nothing, so the row keeps its listener.
        if(requestCode==43){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                // Repeats the sync steps from onClick, including removing the row's listener while
                // SyncPhoneBook runs.
                if (ConnectionDetector.isConnectingToInternet(getApplication())) {
                    syncContactsRow.setOnClickListener(null);
                    new SyncPhoneBook(this,connectionListener,3).execute();
                } else {
                    Toast.makeText(this,getString(R.string.no_internet_conn),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
