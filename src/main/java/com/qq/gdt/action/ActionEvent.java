/*
 * Immutable action record. actionTime is taken at construction as current milliseconds divided by
 * 1000, with the remainder dropped.
 */
package com.qq.gdt.action;

import org.json.JSONObject;

public class ActionEvent {

    public final String actionType; // ACTIVATE_APP, START_APP
    public final JSONObject extraInfo;
    public final long actionTime; // 秒

    public ActionEvent(String actionType, JSONObject extraInfo) {
        this.actionType = actionType;
        this.extraInfo = extraInfo;
        this.actionTime = System.currentTimeMillis() / 1000;
    }
}
