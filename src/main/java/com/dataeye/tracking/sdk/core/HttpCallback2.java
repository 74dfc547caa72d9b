package com.dataeye.tracking.sdk.core;

public interface HttpCallback2 {

    void onSuccess(String body);

    void onFailure(String msg);
}
