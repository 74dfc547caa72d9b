/*
 * Logout notification with an empty default body, so an implementor may leave it out.
 */
package com.calrarex.pay.callback;

public interface PpaLogoutCallback {
    /** 退出登录完成（PaExtDialog 调用） */
    default void onLogoutFinish() {
    }
}
