/*
 * Base type of the server replies. Only status is bound to a JSON key ("status"); the other fields
 * carry no Gson annotations, and tag holds the runtime class name.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.client.Header;

public class ServerResponse {

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * Holds the runtime class name, e.g. "com.cynevia.im.dto.LastSeen" for a LastSeen reply.
     */
    private final String tag = getClass().getName();
    private int requestCode;
    private String message;
    private String body;
    /**
     * Uses Retrofit 1's retrofit.client.Header type.
     */
    private List<Header> headerList;
    private boolean tokenExpire;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * getUserStatus and setUserStatus are aliases: both accessor pairs read and write the single
     * status field.
     */
    public String getUserStatus() {
        return status;
    }

    public void setUserStatus(String status) {
        this.status = status;
    }

    public List<Header> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<Header> headerList) {
        this.headerList = headerList;
    }

    public boolean isTokenExpire() {
        return tokenExpire;
    }

    public void setTokenExpire(boolean tokenExpire) {
        this.tokenExpire = tokenExpire;
    }
}
