/*
 * Wraps the default EventBus in a lazily created singleton and keeps its own set of subscribers.
 * The set is used to refuse duplicate registrations and lets unregisterAll detach every subscriber
 * added through register. Null subscribers and null events are logged and dropped before reaching
 * EventBus.
 */
package com.torvetec.module.common.event;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.torvetec.module.framework.util.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class EventManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile EventManager instance;
    /**
     * Holds only subscribers added through register; duplicates are found with equals and
     * hashCode.
     */
    private final Set<Object> subscribers = new HashSet<>();

    private final EventBus eventBus;

    private EventManager() {
        eventBus = EventBus.getDefault();
    }

    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            Logger.w("EventManager", "Register fail: subscriber is null.");
            return;
        }
        // Checked before EventBus.register, so a second registration only logs a warning.
        if (subscribers.contains(subscriber)) {
            Logger.w("EventManager", "Register fail: subscriber already registered.");
            return;
        }
        eventBus.register(subscriber);
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            Logger.w("EventManager", "Unregister fail: subscriber is null.");
            return;
        }
        // Passed to EventBus even if the subscriber is not in the local set.
        eventBus.unregister(subscriber);
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            Logger.e("EventManager", "Send event fail: event is null.");
            return;
        }
        eventBus.post(event);
    }

    public void unregisterAll() {
        // iterator.remove clears the set while looping over it without a
        // ConcurrentModificationException.
        Iterator<Object> iterator = subscribers.iterator();
        while (iterator.hasNext()) {
            Object subscriber = iterator.next();
            eventBus.unregister(subscriber);
            iterator.remove();
        }
    }
}
