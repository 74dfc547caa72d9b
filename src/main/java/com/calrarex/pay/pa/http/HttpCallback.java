/*
 * For a call through RPCClient, exactly one of the two methods runs, and deliver chooses which.
 */
package com.calrarex.pay.pa.http;

/**
 * Result of an RPCClient call, delivered on the main thread.
 */
public interface HttpCallback<T> {

    void onSuccess(T t);

    void onFailed(Exception e);
}
