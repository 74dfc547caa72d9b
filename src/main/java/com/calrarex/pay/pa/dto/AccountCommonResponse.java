/*
 * Generic reply envelope: callers test getError for 0 before reading getData. msg has no getter
 * and shows up only through toString.
 */
package com.calrarex.pay.pa.dto;

/**
 * {"error":0,"msg":"","data":T}; error 0 means ok.
 */
public class AccountCommonResponse<T> {
    private int error;
    private String msg;
    private T data;

    public int getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AccountCommonResponse{" +
                "error=" + error +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
