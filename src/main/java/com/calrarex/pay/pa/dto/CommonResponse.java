/*
 * The payload sits two levels down: check getError, then getData().isIs_success(), before
 * getData().getInfo().
 */
package com.calrarex.pay.pa.dto;

/**
 * {"error":0,"data":{"is_success":true,"info":T}}
 */
public class CommonResponse<T> {
    private int error;
    private CommonResponseIn<T> data;

    public int getError() {
        return error;
    }

    public CommonResponseIn<T> getData() {
        return data;
    }
}
