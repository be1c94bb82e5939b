/*
 * Holds one contact's profile: name, phone, picture and profile links, status message, category,
 * website, follower count, a follow flag, an app flag, a SIM flag and a numeric id. The five
 * constructors take shorter and shorter argument lists, each dropping the last parameter of the
 * one before it, and every field not passed stays null, false or zero. Every constructor sets the
 * SIM flag to true. getStatus_message substitutes a fixed greeting when no usable message is
 * stored.
 */
package com.cynevia.im.model;

import java.io.Serializable;

public class User extends BaseModel implements Serializable{

	private String name;
	private String phone;
	private String status_message;
	private String profile_picture_url;
	private String category;
	private String profile_url;
	private String website;
	/**
	 * Backs isFollow and setFollow, despite its name.
	 */
	private boolean status;
	private boolean app_status;
	/**
	 * Starts true in every constructor, and only setSim changes it.
	 */
	private boolean sim;
	private int primary_id;
	private int followers;

	/**
	 * The only constructor that sets followers.
	 */
	public User(String name, String profile_picture_url, String phone,
			String status_message, String category, boolean status, boolean app_status, int primary_id, String profile_url, String website, int followers) {
		this.name = name;
		this.profile_picture_url = profile_picture_url;
		this.phone = phone;
		this.status_message = status_message;
		this.category = category;
		this.status = status;
		this.app_status=app_status;
		this.sim=true;
		this.primary_id = primary_id;
		this.profile_url = profile_url;
		this.website = website;
		this.followers = followers;
	}

	/**
	 * Same as the full constructor, but followers stays 0.
	 */
	public User(String name, String profile_picture_url, String phone,
			String status_message, String category, boolean status, boolean app_status, int primary_id, String profile_url, String website) {
		this.name = name;
		this.profile_picture_url = profile_picture_url;
		this.phone = phone;
		this.status_message = status_message;
		this.category = category;
		this.status = status;
		this.app_status=app_status;
		this.sim=true;
		this.primary_id = primary_id;
		this.profile_url = profile_url;
		this.website = website;
	}

	/**
	 * Also leaves website null.
	 */
	public User(String name, String profile_picture_url, String phone,
			String status_message, String category, boolean status, boolean app_status, int primary_id, String profile_url) {
		this.name = name;
		this.profile_picture_url = profile_picture_url;
		this.phone = phone;
		this.status_message = status_message;
		this.category = category;
		this.status = status;
		this.app_status=app_status;
		this.sim=true;
		this.primary_id = primary_id;
		this.profile_url = profile_url;
	}

	/**
	 * Also leaves profile_url null.
	 */
	public User(String name, String profile_picture_url, String phone,
			String status_message, String category, boolean status, boolean app_status, int primary_id) {
		this.name = name;
		this.profile_picture_url = profile_picture_url;
		this.phone = phone;
		this.status_message = status_message;
		this.category = category;
		this.status = status;
		this.app_status=app_status;
		this.sim=true;
		this.primary_id = primary_id;
	}

	/**
	 * The shortest form, which also leaves primary_id at 0.
	 */
	public User(String name, String profile_picture_url, String phone,
			String status_message, String category, boolean status, boolean app_status) {
		this.name = name;
		this.profile_picture_url = profile_picture_url;
		this.phone = phone;
		this.status_message = status_message;
		this.category = category;
		this.status = status;
		this.app_status=app_status;
		this.sim=true;
	}

	/**
	 * Zero when the User was built with a constructor that takes no primary_id, unless
	 * setPrimary_id was called later.
	 */
	public int getPrimary_id() {
		return primary_id;
	}

	public void setPrimary_id(int primaryId) {
		this.primary_id = primaryId;
	}


	public String getProfile_picture_url() {
		return profile_picture_url;
	}

	public void setProfile_picture_url(String profile_picture_url) {
		this.profile_picture_url = profile_picture_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Returns the stored text unless it is null or contains "null" anywhere. For example, "null"
	 * and "nullable" both yield the default greeting, while "Busy" is returned unchanged. The null
	 * check comes first, so contains is never called on a null string.
	 */
	public String getStatus_message() {
		if(status_message!=null &&!status_message.contains("null"))
			return status_message;
		else
			return "Hey there i am using CYNEVIA ;)";
	}

	public void setStatus_message(String status_message) {
		this.status_message = status_message;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Reads the status field, not app_status.
	 */
	public boolean isFollow() {
		return status;
	}

	public void setFollow(boolean status) {
		this.status = status;
	}


	public boolean isApp_status() {
		return app_status;
	}

	public void setApp_status(boolean app_status) {
		this.app_status=app_status;
	}
	public void setSim(boolean status) {
		this.sim=status;
	}
	/**
	 * Reports the sim flag, which is true unless setSim(false) was called.
	 */
	public boolean getSimStatus() {
		return this.sim;
	}


	public String getProfile_url() {
		return profile_url;
	}

	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * Zero unless it was set here or by the eleven-argument constructor.
	 */
	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}
}
