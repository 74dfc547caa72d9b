/*
 * Read-only holder of one pay_html string; it has no setter.
 */
package com.calrarex.pay.pa.dto;

public class AdInfo {
    private String pay_html;

    public String getPay_html() {
        return pay_html;
    }
}
