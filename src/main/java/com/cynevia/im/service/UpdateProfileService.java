package com.cynevia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import application.MainApplication;

import com.cynevia.im.R;
import com.cynevia.im.dto.ContactsResponse;
import com.cynevia.im.dto.ServerResponse;
import com.cynevia.im.listener.ServerConnectionListener;
import com.cynevia.im.model.User;
import com.cynevia.im.util.ConnectionDetector;
import com.cynevia.im.util.DBUtils;
import com.cynevia.im.util.RestCallback;

import retrofit.client.Response;

public class UpdateProfileService extends Service implements ServerConnectionListener {
    public UpdateProfileService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    /**
     * Holds the intent from the most recent start command.
     */
    Intent intent;
    private User user;
    /**
     * Requests sent and not yet answered; the service stops when the last one is answered.
     */
    private int pending;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        this.intent = intent;

        // With no connection, no request is made, so neither onSuccess nor onFailure runs to stop
        // the service on this path. A sticky restart brings a null intent, which has no user.
        if (intent != null && (ConnectionDetector.isConnectingToInternet(MainApplication.getAppContext())))
        {
            loadProfileImage(intent);
        }
        return START_STICKY;
    }

    private void loadProfileImage(Intent intent) {
        //get the other user
        final User user = (User) intent.getSerializableExtra(getString(R.string.param_user));

        Log.e(getClass().getName(),"loadProfileImage otherUser.getPhone()="+user.getPhone());


        // Request code 14 identifies this profile request; onSuccess checks for it before touching
        // the database. The answer is handed the user of its own request, as a later start may
        // have asked for another one meanwhile.
        RestCallback<ContactsResponse> callback = new RestCallback<ContactsResponse>(this, 14) {
            @Override
            public void success(Object o, Response response) {
                UpdateProfileService.this.user = user;
                super.success(o, response);
            }
        };
        pending++;
        MainApplication.getRestClient().getApiService().getProfile(user.getPhone(), callback);
    }

    @Override
    public void onSuccess(ServerResponse response) {
        ContactsResponse res = (ContactsResponse) response;
        String profileimageurl = res.getProfile_image();

        Log.e(getClass().getName(),"onSuccess ((ContactsResponse) response).getProfile_image() ="+profileimageurl);

        // Only code 14 responses write to the database and stop the service. Any other code leaves
        // it running.
        if (res.getRequestCode() == 14) {

            DBUtils dbutils = DBUtils.getInstance();
            dbutils.openDatabase();
            user.setProfile_picture_url(profileimageurl);
            try {

                if (dbutils.updateUser(user))
                    Log.d("DB", "User ProfileImageUpdate");

            } catch (Exception e) {
                Log.e("DB", "User ProfileImageUpdate failed", e);
            } finally {
                // Runs even if updateUser throws, so the database is always closed and, once no
                // other request waits for its answer, the service stopped.
                dbutils.closeDatabase();
                if (--pending == 0)
                    stopSelf();
            }


        }


    }

    @Override
    public void onFailure(ServerResponse response) {
        if (--pending == 0)
            stopSelf();
    }
}
