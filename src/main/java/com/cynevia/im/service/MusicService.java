/*
 * A bindable service with no work of its own: every bind returns the single MusicBinder made with
 * this instance, through which clients reach the service.
 */
package com.cynevia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class MusicService extends Service {

    public MusicService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Created along with the service, so the same binder is returned to every client that binds.
     */
    public MusicBinder binder = new MusicBinder(this);
}
