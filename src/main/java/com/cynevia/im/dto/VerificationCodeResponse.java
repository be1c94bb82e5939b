/*
 * Gson model of the verification-code reply: a "msg" text and the "code" string, each null when
 * its key is missing.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerificationCodeResponse extends ServerResponse {

    @Expose
    @SerializedName("msg")
    private String msg;

    @Expose
    @SerializedName("code")
    private String code;

    	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
