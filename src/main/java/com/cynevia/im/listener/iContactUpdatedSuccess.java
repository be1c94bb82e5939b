/*
 * Single callback fired once a contact update has succeeded.
 */
package com.cynevia.im.listener;

public interface iContactUpdatedSuccess {
	public void onContactUpdated();
}
