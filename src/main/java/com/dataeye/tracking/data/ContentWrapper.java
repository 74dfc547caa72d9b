package com.dataeye.tracking.data;

public class ContentWrapper {

    private final String content;

    public ContentWrapper(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
