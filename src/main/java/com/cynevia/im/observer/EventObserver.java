/*
 * Receives a broadcast event with its listener category, its change kind and an Android Bundle
 * payload.
 */
package com.cynevia.im.observer;

import android.os.Bundle;

public interface EventObserver {

	public void broadCastEvent(ListinerCategory category,
			ChangeEvents eventType, Bundle b);
}
