/*
 * Loads the phone's invite contacts from the local database, lists them with every contact
 * selected, and sends the chosen names and numbers to the server under request code 13. Listener
 * classes that get the activity change selectedContacts and allSelected through the public fields,
 * then call onChange to relabel the button. sendContactsData is the send step: it needs a profile
 * name stored in AppSession and marks the first invite as sent in AppSession as soon as the
 * request is made.
 */
package com.cynevia.im.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.AppSession;
import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.adapter.InviteAdapter;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.InviteContactModel;
import com.cynevia.im.util.Constants;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.RestCallback;
import com.cynevia.im.util.RippleEffect;

import java.util.ArrayList;

import unnamed.InviteDoneClickListener;
import unnamed.InviteSelectAllClickListener;
import unnamed.InviteItemClickListener;
import unnamed.InviteCheckChangeListener;

/**
 * This Class shows the invite contacts of the phone, lets the user select them
 * and sends the names and numbers of the selected contacts as invites.
 */


public class InviteAllActivity extends AppCompatActivity implements ServerConnectionListener {
    public ListView listView;
    public ArrayList<InviteContactModel> contacts;
    /**
     * A subset of contacts; onChange compares only the sizes of the two lists, so it must not hold
     * duplicates.
     */
    public ArrayList<InviteContactModel> selectedContacts;
    public InviteAdapter adapter;
    RelativeLayout rootLayout;
    TextView headerText, subHeaderText, inviteButton;
    LinearLayout inviteButtonLayout;
    public CheckBox selectAllCheckBox;
    public boolean allSelected = false;
    DBUtils dbUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().setTitle("Free invites for your contacts");
        setContentView(R.layout.activity_invite_all);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#eceff1")));
        InitComponentsAndObjects();
        setclickListners();
        // With no contacts this calls finish(), but onCreate still goes on; the empty selection
        // then labels the button "Skip".
        getContactsInitList();
        // Starts with every contact selected, matching the select-all box checked in
        // getContactsInitList.
        selectedContacts.addAll(contacts);
        onChange();

    }

    public void InitComponentsAndObjects() {
        contacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        listView = (ListView) findViewById(R.id.listView);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectAll);
        inviteButtonLayout = (LinearLayout) findViewById(R.id.inviteButtonLayout);
        headerText = (TextView) findViewById(R.id.headerText);
        subHeaderText = (TextView) findViewById(R.id.subHeaderText);
        inviteButton = (TextView) findViewById(R.id.inviteButton);
        RippleEffect.applyRippleEffect(inviteButtonLayout, "#88A9F5F2");
        headerText.setTypeface(Constants.TYPEFACE);
        subHeaderText.setTypeface(Constants.TYPEFACE);
        inviteButton.setTypeface(Constants.TYPEFACE);
        dbUtils = DBUtils.getInstance();
    }

    public void setclickListners() {
        inviteButtonLayout.setOnClickListener(new InviteDoneClickListener(this));
        rootLayout.setOnClickListener(new InviteSelectAllClickListener(this));
        listView.setOnItemClickListener(new InviteItemClickListener(this));
        selectAllCheckBox.setOnCheckedChangeListener(new InviteCheckChangeListener(this));
    }

    public void sendContactsData(boolean otherInvites) {
        // A stored name equal to "blank_string_key" means the profile is incomplete, so only a
        // toast is shown and nothing is sent.
        if (!AppSession.get(Constants.NAME).toString().equalsIgnoreCase("blank_string_key")) {
            // firstTime is "1" until the flag is stored and "0" after, and the flag is set as soon
            // as the request is made, before any reply. For example, the first call sends "1" and
            // every later call sends "0".
            String firstTime = AppSession.getBoolean("first_invite_sent_for_welcomemessage") ? "0" : "1";
            String invitesNames = "";
            String invitesNumbers = "";
            if (otherInvites) {
                RestCallback callback = new RestCallback(this, 13);
                // Both lists are joined with a trailing comma, e.g. contacts A and B give "A,B,".
                // Entry i of the names pairs with entry i of the numbers, so a comma inside a name
                // is dropped.
                for (InviteContactModel inviteContactModel : selectedContacts) {
                    invitesNumbers = invitesNumbers + inviteContactModel.getNumber().toString() + ",";
                    invitesNames = invitesNames + inviteContactModel.getName().toString().replace(",", "") + ",";
                }
                Log.d("Invite", "____Numbers=" + invitesNumbers);
                MainApplication.getRestClient().getApiService().inviteAll(firstTime, "" + AppSession.get(Constants.NUMBER), "" + AppSession.getInt("primaryId"), AppSession.get(Constants.NAME), invitesNumbers, invitesNames, callback);

                AppSession.put("first_invite_sent_for_welcomemessage", true);
            } else {
                RestCallback callback = new RestCallback(this, 13);
                Log.d("Invite", "Zero Invites");
                AppSession.put("first_invite_sent_for_welcomemessage", true);
                MainApplication.getRestClient().getApiService().inviteAll(firstTime, "" + AppSession.get(Constants.NUMBER), "" + AppSession.getInt("primaryId"), AppSession.get(Constants.NAME), invitesNumbers, invitesNames, callback);
            }


        } else {
            Toast.makeText(this, "Please complete your profile first", Toast.LENGTH_SHORT).show();
        }


    }

    public void getContactsInitList() {
        dbUtils.openDatabase();
        contacts = dbUtils.getInviteContacts();
        // An empty contact table closes the screen with a toast instead of showing an empty list.
        if (contacts.size() > 0) {
            selectAllCheckBox.setChecked(true);
            adapter = new InviteAdapter(this, contacts, true);
            listView.setAdapter(adapter);
        } else {
            finish();
            Toast.makeText(this, "No contacts in phone!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(ServerResponse response) {
        if (response.getRequestCode() == 13) {
            // The sent flag is stored even when no contacts were selected; the toast reuses the
            // button label, for example "Invite All Sent!".
            AppSession.put(getString(R.string.application_invite_sent), true);
            if (selectedContacts.size() > 0) {
                Toast.makeText(this, inviteButton.getText().toString()+" Sent!", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onFailure(ServerResponse response) {
        // Any failure shows the same generic toast, and AppSession is left unchanged.
        Toast.makeText(this, "Some thing went wrong!", Toast.LENGTH_SHORT).show();
    }

    /**
     * The label depends only on sizes: none selected gives "Skip", all gives "Invite All",
     * otherwise "Invite Selected". For example, 3 of 10 gives "Invite Selected".
     */
    public void onChange() {
        if (selectedContacts.size() == 0) {
            inviteButton.setText("Skip");
        } else if (selectedContacts.size() == contacts.size()) {
            inviteButton.setText("Invite All");
        } else {
            inviteButton.setText("Invite Selected");
        }

    }
}
