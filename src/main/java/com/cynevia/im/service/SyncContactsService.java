/*
 * Runs a phone-book sync each time the service is started and stops itself once the sync chain
 * ends. onStartCommand starts SyncPhoneBook with this service as listener and request code 15.
 * onSuccess passes a matching response on to UpdateContacts, and onContactUpdated ends the
 * service. A failed sync, or a start that throws, also stops the service.
 */
package com.cynevia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cynevia.im.async.SyncPhoneBook;
import com.cynevia.im.async.UpdateContacts;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.listener.iContactUpdatedSuccess;

public class SyncContactsService extends Service implements ServerConnectionListener,iContactUpdatedSuccess {
    public SyncContactsService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so a sticky restart with a null intent simply runs the sync
        // again.
        try {
            new SyncPhoneBook(this, this, 15).execute(new String[0]);
        }
        catch (Exception e)
        {
            stopSelf();
            Log.d("CHATAPP","Contacts Updation failed");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onSuccess(ServerResponse response) {

        // Responses with any other request code are ignored, and the service keeps running.
        if(response.getRequestCode() == 15)
        {
            Log.d("CHATAPP","Contacts Synced successfully!");
            // This service is handed over as the iContactUpdatedSuccess listener, so its
            // onContactUpdated ends the service.
            new UpdateContacts(this).execute(response);
        }

    }

    @Override
    public void onFailure(ServerResponse response) {
        Log.d("CHATAPP","Contacts Synced failed!");
        stopSelf();
    }

    @Override
    public void onContactUpdated() {
        stopSelf();
    }
}
