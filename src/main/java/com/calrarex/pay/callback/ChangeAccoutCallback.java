/*
 * Single-method callback that hands an int type to onShowPoPo.
 */
package com.calrarex.pay.callback;

public interface ChangeAccoutCallback {
    void onShowPoPo(int type);
}
