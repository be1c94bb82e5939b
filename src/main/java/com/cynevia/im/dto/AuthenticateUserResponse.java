/*
 * Gson model of the authenticate-user reply. Besides the inherited status, it carries the user's
 * name, password, primaryId, profile image, status message, Amazon access and secret keys and a
 * msg text. A nested "params" object is read into Params. Each field maps the JSON key in its
 * @SerializedName, and each accessor only reads or writes its field.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthenticateUserResponse extends ServerResponse {

    /**
     * Nested JSON object "params"; if it is absent from the reply, this stays null.
     */
    @Expose
    @SerializedName("params")
    private Params params;
	/**
	 * Filled from "amazon_access_key", with its pair from "amazon_secret_key"; the class stores
	 * both as received, with no checks.
	 */
	@Expose
    @SerializedName("amazon_access_key")
    private String amazonAccessKey;
    @Expose
    @SerializedName("amazon_secret_key")
    private String amazonSecretKey;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("primaryId")
    private String primaryId;
    @Expose
    @SerializedName("profile_image")
    private String profileImage;
    @Expose
    @SerializedName("status_message")
    private String statusMessage;

    /**
     * Same "msg" key as in FollowResponse and VerificationCodeResponse; each declares its own
     * field because ServerResponse has none for it.
     */
    @Expose
    @SerializedName("msg")
    private String msg;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public String getAmazonAccessKey() {
        return amazonAccessKey;
    }

    public void setAmazonAccessKey(String amazonAccessKey) {
        this.amazonAccessKey = amazonAccessKey;
    }

    public String getAmazonSecretKey() {
        return amazonSecretKey;
    }

    public void setAmazonSecretKey(String amazonSecretKey) {
        this.amazonSecretKey = amazonSecretKey;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
