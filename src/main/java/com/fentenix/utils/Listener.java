/*
 * Callback that receives a new event together with the previous one.
 */
package com.fentenix.utils;

public interface Listener {

    void onEvent(Event e, Event old_e);
}
