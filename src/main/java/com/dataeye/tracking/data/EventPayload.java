package com.dataeye.tracking.data;

public interface EventPayload {

    // 存入数据库的文本
    String getContent();

    // 上报的请求体
    byte[] toBytes();
}
