/*
 * Gson model of a presence reply: a "presence" flag and "time", kept as the string the server
 * sent.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastSeen extends ServerResponse {
    @Expose
    @SerializedName("presence")
    private Boolean presence;

    @Expose
    @SerializedName("time")
    private String time;

    /**
     * Unboxing throws NullPointerException when "presence" is missing; getPresence gives the raw
     * Boolean.
     */
    public boolean isPresence() {
        return presence;
    }

    public Boolean getPresence() {
        return presence;
    }

    public void setPresence(Boolean presence) {
        this.presence = presence;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
