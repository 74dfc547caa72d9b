/*
 * Callback with one no-argument method, noStartService, for implementers to supply.
 */
package com.calrarex.pay.pa.dto;

public interface CallbackNOStartService {

    void noStartService();
}
