/*
 * Read-only holder whose fields are set only by the parser. An absent pay_status reads as the int
 * default 0, so a missing status counts as unpaid.
 */
package com.calrarex.pay.pa.dto;

/**
 * Answer to an order. pay_status 1 = paid; anything else leaves the order unpaid. error_msg
 * explains a refused order.
 */
public class PapaPayResult {
    private String order_id;
    private int pay_status;
    private String error_msg;

    public String getOrder_id() {
        return order_id;
    }

    public int getPay_status() {
        return pay_status;
    }

    public String getError_msg() {
        return error_msg;
    }
}
