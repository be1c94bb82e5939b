/*
 * Gson model of the contacts reply: a "contacts" list of User and a "profile_image" string.
 * UpdateContacts calls size() on getContacts, so the list must be present for it.
 */
package com.cynevia.im.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cynevia.im.model.User;

import java.util.List;

public class ContactsResponse extends ServerResponse {

	@Expose
	@SerializedName("contacts")
	private List<User> contacts;
	@Expose
	@SerializedName("profile_image")
	private String profileImage;

	public List<User> getContacts() {
		return contacts;
	}

	public void setContacts(List<User> contacts) {
		this.contacts = contacts;
	}

	public String getProfile_image() {
		return profileImage;
	}

	public void setProfile_image(String profileImage) {
		this.profileImage = profileImage;
	}

}
