/*
 * Callback that receives one boolean, allow, through alowPay.
 */
package com.calrarex.pay.pa.interfaces;

public interface PayPermissInterface {
    void alowPay(boolean allow);
}
