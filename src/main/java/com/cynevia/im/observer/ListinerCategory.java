package com.cynevia.im.observer;

/**
 * Groups of listeners: the open chat screen, and the chat list that reloads on a new message.
 */
public enum ListinerCategory {
	CHAT, NEW_MSG
}
