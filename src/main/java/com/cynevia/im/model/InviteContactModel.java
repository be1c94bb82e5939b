package com.cynevia.im.model;

/**
 * One phone-book contact on the invite screen: name, number (without "+") and whether it is
 * selected for the invite.
 */
public class InviteContactModel {

    private String name;
    private String number;
    private boolean checked;

    public InviteContactModel(String name, String number, boolean checked) {
        this.name = name;
        this.number = number;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
