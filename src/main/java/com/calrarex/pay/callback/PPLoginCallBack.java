/*
 * Receives the LoginResult of both a login and an account change.
 */
package com.calrarex.pay.callback;

import com.calrarex.pay.pa.business.LoginResult;

public interface PPLoginCallBack {
    void onLoginFinish(LoginResult result);
}
