/*
 * Parser-filled answer to loadPayType. Its two fields are only ever read through these getters.
 */
package com.calrarex.pay.pa.dto;

/**
 * pay_interface 2 = H5 pay at pay_html.
 */
public class PayTypeResult {
    private int pay_interface;
    private String pay_html;

    public int getPay_interface() {
        return pay_interface;
    }

    public String getPay_html() {
        return pay_html;
    }
}
