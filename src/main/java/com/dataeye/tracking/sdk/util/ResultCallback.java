/*
 * Callback that receives an integer code and a string value, as UidListener does.
 */
package com.dataeye.tracking.sdk.util;

public interface ResultCallback {

    void onResult(int code, String value);
}
