/*
 * Callback that receives the text of an incoming SMS message.
 */
package com.cynevia.im.listener;

public interface CodeReceived {

	public void smsRecieved(String message);
}
