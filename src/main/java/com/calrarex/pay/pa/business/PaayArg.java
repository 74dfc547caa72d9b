/*
 * Holds one pay request. PaayActivity gets it from PPayCenter.getArgs, scales MONEY_AMOUNT to
 * hundredths of a yuan, and copies the other fields into the order.
 */
package com.calrarex.pay.pa.business;

/**
 * Pay arguments filled by the game; MONEY_AMOUNT is yuan as text, e.g. "6" or "0.5".
 */
public class PaayArg {
    public String MONEY_AMOUNT;
    public String APP_ORDER_ID;
    public String APP_NAME;
    public String APP_USER_ID;
    public String APP_USER_NAME;
    public String NOTIFY_URI;
    public String PRODUCT_ID;
    public String PRODUCT_NAME;
    public String APP_EXT1;
    public String APP_EXT2;
    public int PA_OPEN_UID;
    /**
     * APP_SERVER and APP_DISTRICT are packed into the order's sid only when greater than 0.
     */
    public int APP_SERVER;
    public int APP_DISTRICT;
}
