/*
 * Enum of two event constants, sdkVistPage (ordinal 0) and sdkClickPage (ordinal 1).
 */
package com.state;

public enum Event {
    sdkVistPage, sdkClickPage
}
