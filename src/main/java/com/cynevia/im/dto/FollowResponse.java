/*
 * Gson model of a follow reply: a "follow" flag, "msg" text and "username".
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowResponse extends ServerResponse {
    @Expose
    @SerializedName("follow")
    private Boolean follow;

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("username")
    private String username;

    /**
     * Unboxes the Boolean, so it throws NullPointerException when the reply had no "follow" value;
     * getFollow returns the null instead.
     */
    public boolean isFollow() {
        return follow;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Boolean getFollow() {
        return follow;
    }

    public void setFollow(Boolean follow) {
        this.follow = follow;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
