/*
 * Parser-filled view of the getPayInfo answer. No field is set by this class itself: each getter
 * returns exactly what the parser stored, and is_mix_pay is false when not set.
 */
package com.calrarex.pay.pa.dto;

import java.util.List;

/**
 * What the pay screen shows: the wallet, the usable coupons, whether coupons mix with a balance,
 * and the picker page (ad.pay_html; empty means the native picker).
 */
public class PayInfoResult {
    private WalletData wallet;
    private List<CouponsData> coupons;
    private boolean is_mix_pay;
    private AdInfo ad;

    public WalletData getWallet() {
        return wallet;
    }

    public List<CouponsData> getCoupons() {
        return coupons;
    }

    public boolean isIs_mix_pay() {
        return is_mix_pay;
    }

    public AdInfo getAd() {
        return ad;
    }
}
