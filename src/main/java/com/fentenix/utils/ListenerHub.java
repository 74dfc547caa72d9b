/*
 * Shared listener registry. addIfAbsent keeps a listener from being registered twice, and the
 * copy-on-write list lets threads register and unregister concurrently.
 */
package com.fentenix.utils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerHub {

    public static ListenerHub hub = new ListenerHub();

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public void register(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }
}
