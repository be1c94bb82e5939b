/*
 * Gives local clients direct access to the running MusicService: the service returns this binder
 * from onBind, and getService hands the instance back.
 */
package com.cynevia.im.service;

import android.os.Binder;

public class MusicBinder extends Binder
{

    public MusicBinder(MusicService musicservice)
    {
        super();
        service = musicservice;
    }

    public MusicService getService()
    {
        return service;
    }

    final MusicService service;
}
