/*
 * Receives the integer result code of a payment.
 */
package com.calrarex.pay.callback;

public interface PPayCallback {
    void onPayFinished(int code);
}
