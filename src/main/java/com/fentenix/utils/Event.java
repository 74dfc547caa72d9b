/*
 * Empty class used as the event type passed to Listener.
 */
package com.fentenix.utils;

public class Event {
}
