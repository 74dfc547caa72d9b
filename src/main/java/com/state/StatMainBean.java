/*
 * Holds an event name and a payload of any type, each set through its own setter.
 */
package com.state;

/**
 * Payload of RPCClient.sendPoint: {"event":..., "data":...}.
 */
public class StatMainBean<T> {
    private String event;
    private T data;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setData(T data) {
        this.data = data;
    }
}
