/*
 * executionCount counts the attempts made so far. Counts 1 and 2 return true and count 3 returns
 * false, so a request is tried at most three times.
 */
package com.dataeye.tracking.sdk.core;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

// 最多重试两次; 仍失败的数据留在历史表里
class UploadRetryHandler implements HttpRequestRetryHandler {

    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
        return executionCount <= 2;
    }
}
