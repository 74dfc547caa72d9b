/*
 * Public entry point that passes an event id and its parameter map straight to
 * EventReporter.onEvent.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import com.dataeye.tracking.sdk.core.EventReporter;

import java.util.Map;

public class DCTrackingEvent {

    public static void onEvent(String eventId, Map params) {
        EventReporter.onEvent(eventId, params);
    }
}
