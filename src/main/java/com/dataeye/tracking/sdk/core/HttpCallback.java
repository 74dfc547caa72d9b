/*
 * Receives either the response body or a failure message from an HTTP request.
 */
package com.dataeye.tracking.sdk.core;

public interface HttpCallback {

    void onSuccess(String body);

    void onFailure(String msg);
}
