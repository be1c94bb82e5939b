/*
 * Rebuilds the local contacts table in the background from the device phone book and a server
 * ContactsResponse, then informs the UI. onPreExecute opens the shared DBUtils instance,
 * doInBackground clears and refills the table, and onPostExecute closes it, so the steps depend on
 * AsyncTask's fixed order. The constructor used decides whether the result goes out as a toast, an
 * "updateUI" broadcast, a listener callback or a mix of these.
 */
package com.cynevia.im.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import application.AppSession;

import com.cynevia.im.R;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.iContactUpdatedSuccess;
import com.cynevia.im.model.User;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.PhoneBook;

import java.util.HashMap;
import java.util.Map;

public class UpdateContacts extends AsyncTask<ServerResponse, String, String> {

    Context context;
    HashMap<String, String> phoneBook;
    DBUtils database;
    boolean notifyUi;
    iContactUpdatedSuccess listener;

    public UpdateContacts(Context context, boolean notifyUi) {
        this.context = context;
        this.notifyUi = notifyUi;
        listener = null;
    }

    public UpdateContacts(Context context, boolean notifyUi, iContactUpdatedSuccess listener) {
        this.context = context;
        this.notifyUi = notifyUi;
        this.listener = listener;
    }

    /**
     * The context must implement iContactUpdatedSuccess or the cast throws ClassCastException;
     * notifyUi keeps its default false, so no broadcast is sent.
     */
    public UpdateContacts(Context context) {
        this.context = context;
        listener = (iContactUpdatedSuccess) context;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        phoneBook = PhoneBook.getPhone_book();
        database = DBUtils.getInstance();
        database.openDatabase();
    }

    @Override
    protected String doInBackground(ServerResponse... response) {
        // Clearing first means the table holds only this run's rows: each phone-book entry is
        // saved, then server contacts are updated over them.
        database.clearContacts();
        this.phoneBook = PhoneBook.getPhone_book();
        for (Map.Entry<String, String> contact : phoneBook.entrySet()) {
            database.saveContacts(new User(contact.getValue(), "", contact.getKey(), "", "", false, false));
        }
        // response[0] must be a ContactsResponse with a non-null contacts list, or the cast or
        // size() throws. A server contact whose phone has no phone-book entry gets a null name,
        // since HashMap.get returns null.
        for (int contact = 0; contact < ((ContactsResponse)response[0]).getContacts().size(); contact++) {
            User user = ((ContactsResponse)response[0]).getContacts().get(contact);
            user.setName(phoneBook.get(user.getPhone()));
            user.setApp_status(true);
            Log.d("Status", "" + user.getStatus_message());
            database.updateContact(user);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // The toast appears only when no listener is set; a listener is given onContactUpdated
        // instead.
        if (listener == null) {
            Toast.makeText(context,
                    context.getString(R.string.contacts_updated),
                    Toast.LENGTH_SHORT).show();
        }
        if (notifyUi) {
            Intent i = new Intent();
            i.setAction("updateUI");
            context.sendBroadcast(i);
        }
        database.closeDatabase();
        if (listener != null) {
            listener.onContactUpdated();
        }
        // Resets the session's "issignup" flag once the sync has finished.
        if(AppSession.getBoolean("issignup")){
            AppSession.put("issignup",false);
        }

    }
}
