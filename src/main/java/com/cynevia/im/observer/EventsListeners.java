package com.cynevia.im.observer;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each broadcast event to the observers registered for its category.
 */
public class EventsListeners {

	private static final EventsListeners instance = new EventsListeners();
	private final Map<ListinerCategory, List<EventObserver>> observers = new EnumMap<>(ListinerCategory.class);

	public static EventsListeners getInstance() {
		return instance;
	}

	public synchronized void registerListeners(EventObserver observer, ListinerCategory category) {
		List<EventObserver> list = observers.get(category);
		if (list == null) {
			list = new ArrayList<>();
			observers.put(category, list);
		}
		if (!list.contains(observer))
			list.add(observer);
	}

	public synchronized void unRegisterListener(EventObserver observer, ListinerCategory category) {
		List<EventObserver> list = observers.get(category);
		if (list != null)
			list.remove(observer);
	}

	public void broadCastEvent(ListinerCategory category, ChangeEvents eventType, Bundle bundle) {
		List<EventObserver> copy;
		synchronized (this) {
			List<EventObserver> list = observers.get(category);
			copy = list == null ? new ArrayList<EventObserver>() : new ArrayList<>(list);
		}
		for (EventObserver observer : copy)
			observer.broadCastEvent(category, eventType, bundle);
	}
}
