/*
 * Wraps a reply's "xml" value; getText and setText read and write it under that other name.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PString extends ServerResponse {

    @Expose
    @SerializedName("xml")
    private String xml;

    public String getText() {
        return xml;
    }

    public void setText(String xml) {
        this.xml = xml;
    }
}
