/*
 * Inner half of CommonResponse, holding a success flag and typed payload.
 */
package com.calrarex.pay.pa.dto;

public class CommonResponseIn<T> {
    private boolean is_success;
    private T info;

    public boolean isIs_success() {
        return is_success;
    }

    public T getInfo() {
        return info;
    }
}
