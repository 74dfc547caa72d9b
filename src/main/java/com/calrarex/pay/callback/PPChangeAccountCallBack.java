/*
 * Told when the account changes; the example responds by starting the account switch again with
 * its login callback.
 */
package com.calrarex.pay.callback;

public interface PPChangeAccountCallBack {
    void onChangeAccount();
}
