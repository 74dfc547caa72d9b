/*
 * Generic wrapper holding only a data payload of type T, with no error code.
 */
package com.calrarex.pay.pa.dto;

/**
 * {"data":{...}}
 */
public class OemResponse<T> {
    private T data;

    public T getData() {
        return data;
    }
}
