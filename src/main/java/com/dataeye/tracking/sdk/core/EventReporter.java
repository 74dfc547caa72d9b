/*
 * Turns a named event with an optional count, duration and extra parameters into an AgendaEvent
 * and hands it to LogStore for storage. Each public onEvent overload passes zero for whatever it
 * does not supply. report adds the count or duration keys only when they are positive.
 */
package com.dataeye.tracking.sdk.core;

import android.text.TextUtils;

import com.dataeye.tracking.event.AgendaEvent;
import com.dataeye.tracking.sdk.base.SdkConfig;
import com.dataeye.tracking.sdk.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class EventReporter {
    // 上报事件
    private static void report(String eventName, Integer count, Long duration, Map params) {

        // Null or empty names are dropped with a warning, and nothing is stored.
        if (TextUtils.isEmpty(eventName)) {
            Logger.warn("Invoke DCEvent.onEvent() fail , eventId is null !");
            return;
        }

        AgendaEvent agenda = new AgendaEvent();
        agenda.eventId = CommonUtils.trimString(eventName);
        agenda.startTime = CommonUtils.getTimestamp();
        agenda.endTime =  CommonUtils.getTimestamp();

        Map eventParams = new HashMap();
        if(params!=null){
            // The caller's own map is used, not a copy, so the count and duration keys are added
            // to it as well.
            eventParams = params;
        }

        if (count > 0) {
            eventParams.put("_DES_Count", count.toString());
        } else {
            Logger.log("Invoke Event msg, count < 0 ");
        }

        if (duration > 0) {
            eventParams.put("_DES_Duration", duration.toString());
        } else {
            Logger.log("Invoke Event msg, duration < 0 ");
        }

        agenda.params = eventParams;

        Logger.log("EventHelper eventId:" + agenda.eventId + "; event:" +agenda.params.toString());
        Logger.log("SdkFactory.getContext():" + SdkConfig.getContext());

        // LogStore.getInstance returns null until LogStore.init has run, so the store must be
        // initialised before events are reported.
        LogStore.getInstance().saveAgenda(SdkConfig.getContext(), agenda);

    }

    /**
     * 上报自定义事件
     *
     * @param event 事件Id
     */
    public static void onEvent(String event) {

        report(event, 0, 0L, null);
    }

    /**
     * 上报自定义事件
     *
     * @param event     事件Id
     * @param eventInfo 此次触发事件的额外属性
     */
    public static void onEvent(String event, Map eventInfo) {

        report(event, 0, 0L, eventInfo);
    }

    /**
     * 上报带数值的自定义事件
     *
     * @param event 事件Id
     * @param value 数值
     */
    public static void onEvent(String event, int value) {

        // Example: onEvent("level", 5) stores only _DES_Count "5", while onEvent("level", 5L)
        // resolves to the long overload and stores only _DES_Duration "5".
        report(event, value, 0L, null);
    }

    // 上报事件(duration方式)
    public static void onEvent(String event, long value) {

        report(event, 0, value, null);
    }


}
