/*
 * Interface that supplies a log string when asked.
 */
package com.dataeye.tracking.sdk.core;

public interface InvokeLogProvider {

    String getLog();
}
