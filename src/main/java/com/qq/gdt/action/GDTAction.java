/*
 * Holds the success and failure callback interface for action reporting.
 */
package com.qq.gdt.action;

public class GDTAction {

    public interface Callback {
        void onSuccess();

        void onFailure(String msg);
    }
}
