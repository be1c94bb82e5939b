/*
 * Event kinds passed as the eventType argument of EventObserver.broadCastEvent.
 */
package com.cynevia.im.observer;

public enum ChangeEvents {
	RECEIVE, TYPING, ACK,AN_CONNECTING, AN_CONNECTED, AN_ERROR_CONNECTING, STATUS_CHANGED, MODE_CHANGE
}
