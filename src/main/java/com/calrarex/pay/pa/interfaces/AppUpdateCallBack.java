/*
 * Callback with a single no-argument method, startLogin.
 */
package com.calrarex.pay.pa.interfaces;

public interface AppUpdateCallBack {
    void startLogin();
}
