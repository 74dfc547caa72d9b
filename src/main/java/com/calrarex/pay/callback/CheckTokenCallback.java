/*
 * Receives whether a token check passed; the example shows the result on screen.
 */
package com.calrarex.pay.callback;

public interface CheckTokenCallback {
    void onCheckToken(boolean valid);
}
