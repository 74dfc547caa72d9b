/*
 * Lazily creates one shared listener that registers itself with ListenerHub.hub when constructed
 * and ignores every event; clearInstance unregisters it and drops the reference, so the next
 * getInstance builds and registers a fresh one.
 */
package com.fentenix.utils;

public class LifecycleListener implements Listener {
    private static volatile LifecycleListener inst;

    private String cachedValue = null;

    public LifecycleListener() {
        ListenerHub.hub.register(this);
    }

    public static LifecycleListener getInstance() {
        if (inst == null) {
            synchronized (LifecycleListener.class) {
                if (inst == null) {
                    inst = new LifecycleListener();
                }
            }
        }
        return inst;
    }

    @Override
    public void onEvent(Event e, Event old_e) {}

    public void clearInstance() {
        ListenerHub.hub.unregister(this);
        inst = null;
    }
}
