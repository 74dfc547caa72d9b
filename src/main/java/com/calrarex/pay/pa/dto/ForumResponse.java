/*
 * Generic envelope for forum answers, holding an integer error code beside a payload of any type
 * T.
 */
package com.calrarex.pay.pa.dto;

/**
 * {"error":0,"data":{...}}
 */
public class ForumResponse<T> {
    private int error;
    private T data;

    public T getData() {
        return data;
    }

    /**
     * 0 ok, 701 login invalid.
     */
    public int getError() {
        return error;
    }
}
