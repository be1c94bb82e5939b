/*
 * Holds the playback state of one audio clip: where it comes from, a time string, a paused
 * position that starts at zero, and whether the source is local. Being Serializable, an instance
 * can be passed anywhere Java serialization is used.
 */
package com.cynevia.im.util;

import java.io.Serializable;

public class CyneviaAudioPlayer implements Serializable{
    private String sourceFile;
    private String time;
    private long lastPause=0;
    private boolean local;

    public String getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getLastPause() {
        return lastPause;
    }

    public void setLastPause(long lastPause) {
        this.lastPause = lastPause;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * The paused position is not a constructor argument, so it stays 0 until setLastPause is
     * called.
     */
    public CyneviaAudioPlayer(String sourceFile,String time,boolean local) {
        this.sourceFile=sourceFile;
        this.time=time;
        this.local=local;
    }
}
