/*
 * The reply's "message" JSON value lands in message2; the overridden getMessage and setMessage use
 * that field, not ServerResponse's own message.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CorporatePostResponse extends  ServerResponse {
    @Expose
    @SerializedName("message")
    private  String message2;
    @Override
    public String getMessage() {
        return message2;
    }

    @Override
    public void setMessage(String message) {
        this.message2 = message;
    }
}
