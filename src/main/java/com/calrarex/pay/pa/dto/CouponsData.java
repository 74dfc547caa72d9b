/*
 * A coupon id and amount; money 150 would mean 1.50.
 */
package com.calrarex.pay.pa.dto;

/**
 * money in hundredths.
 */
public class CouponsData {
    private String id;
    private int money;

    public String getId() {
        return id;
    }

    public int getMoney() {
        return money;
    }
}
