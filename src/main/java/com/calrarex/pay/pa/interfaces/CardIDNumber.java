/*
 * Receives the chosen coupons keyed by id string; CouponDialog calls it from confirm.
 */
package com.calrarex.pay.pa.interfaces;

import com.calrarex.pay.pa.dto.CouponsData;

import java.util.Map;

public interface CardIDNumber {
    void getCardIdNUmbers(Map<String, CouponsData> checked);
}
