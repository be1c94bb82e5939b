/*
 * Plain Gson object for the nested "params" of AuthenticateUserResponse. It holds username, name
 * and the cellmodel, cellos, cellserial and cellbuild strings under JSON keys of the same names.
 * It does not extend ServerResponse, so it has no status, tag or headers, and each accessor reads
 * or writes one field.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Params {
    /**
     * Any key missing from the JSON leaves its field null.
     */
    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("cellmodel")
    private String cellmodel;

    @Expose
    @SerializedName("cellos")
    private String cellos;

    @Expose
    @SerializedName("cellserial")
    private String cellserial;

    @Expose
    @SerializedName("cellbuild")
    private String cellbuild;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCellmodel() {
        return cellmodel;
    }

    public void setCellmodel(String cellmodel) {
        this.cellmodel = cellmodel;
    }

    public String getCellos() {
        return cellos;
    }

    public void setCellos(String cellos) {
        this.cellos = cellos;
    }

    public String getCellserial() {
        return cellserial;
    }

    public void setCellserial(String cellserial) {
        this.cellserial = cellserial;
    }

    public String getCellbuild() {
        return cellbuild;
    }

    public void setCellbuild(String cellbuild) {
        this.cellbuild = cellbuild;
    }
}
