/*
 * Single-method callback that receives a key press as a key code and KeyEvent.
 */
package com.calrarex.pay.callback;

import android.view.KeyEvent;

public interface CommonWebCallback {
    boolean onKeydown(int keyCode, KeyEvent event);
}
