/*
 * Both values are handed back as unparsed text, so callers convert them. For example, "1250" means
 * 12.50.
 */
package com.calrarex.pay.pa.dto;

/**
 * Amounts are integer text in hundredths.
 */
public class WalletData {
    private String money;
    private String red_envelope;

    public String getMoney() {
        return money;
    }

    public String getRed_envelope() {
        return red_envelope;
    }
}
