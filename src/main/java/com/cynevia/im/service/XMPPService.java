/*
 * Keeps the XMPP connection work off the main thread: each start command launches a new thread
 * running XMPPConnectRunnable with this service. Binding returns null, START_STICKY asks for a
 * restart after the process is killed, and low memory stops the service.
 */
package com.cynevia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import unnamed.XMPPConnectRunnable;

public class XMPPService extends Service {

    public XMPPService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Every start makes another thread, so repeated starts can run several of them at
            // once; the synchronized method covers only the spawning.
            new Thread(new XMPPConnectRunnable(this)).start();
        }
        catch (OutOfMemoryError e)
        {
            stopSelf();
        }
        return START_STICKY;
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XMPP","Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }


}
