/*
 * Converts one upload, made of app and device fields plus a list of AgendaEvent entries, to and
 * from JSON text. setPayload fills the public fields from a ContentWrapper's text, getContent
 * builds the JSON back from those fields, and toBytes encodes that text as UTF-8. If a
 * JSONException is thrown, either direction logs it and carries on. setPayload keeps whatever
 * fields it had set before the failure, and getContent returns the object as far as it was built.
 */
package com.dataeye.tracking.event;

import com.dataeye.tracking.data.ContentWrapper;
import com.dataeye.tracking.data.EventPayload;
import com.dataeye.tracking.sdk.core.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 一次上报: 应用与设备信息加事件列表
public class HistoryEvent implements EventPayload {

    public String appId;
    public String channel;
    public String appVersion;
    public String sdkVersion;
    public String uid;
    /**
     * Set only when the JSON has an extras object, and then filled from that object's string
     * values.
     */
    public Map extras;
    /**
     * Holds AgendaEvent objects. getContent casts each element, so any other type here throws a
     * ClassCastException.
     */
    public List events;

    public void setPayload(ContentWrapper wrapper) {
        try {
            JSONObject json = new JSONObject(wrapper.getContent());
            // A missing key gives null here rather than an empty string.
            appId = json.optString("appId", null);
            channel = json.optString("channel", null);
            appVersion = json.optString("appVersion", null);
            sdkVersion = json.optString("sdkVersion", null);
            uid = json.optString("uid", null);
            JSONObject extrasJson = json.optJSONObject("extras");
            if (extrasJson != null) {
                extras = new HashMap();
                Iterator keys = extrasJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    extras.put(key, extrasJson.getString(key));
                }
            }
            // A missing events array leaves the field unchanged. Text made by getContent always
            // has the array, so reading it back gives a list, possibly an empty one.
            JSONArray array = json.optJSONArray("events");
            if (array != null) {
                events = new ArrayList();
                for (int i = 0; i < array.length(); i++) {
                    AgendaEvent agenda = new AgendaEvent();
                    agenda.read(array.getJSONObject(i));
                    events.add(agenda);
                }
            }
        } catch (JSONException e) {
            Logger.log("HistoryEvent read error , reason:" + e.getMessage(), e);
        }
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            // Putting a null value removes the key, so any unset field is left out of the output.
            json.put("appId", appId);
            json.put("channel", channel);
            json.put("appVersion", appVersion);
            json.put("sdkVersion", sdkVersion);
            json.put("uid", uid);
            if (extras != null) {
                json.put("extras", new JSONObject(extras));
            }
            JSONArray array = new JSONArray();
            if (events != null) {
                for (Object agenda : events) {
                    array.put(((AgendaEvent) agenda).toJson());
                }
            }
            // This is written even when events is null, in which case it is an empty array.
            json.put("events", array);
        } catch (JSONException e) {
            Logger.log("HistoryEvent write error , reason:" + e.getMessage(), e);
        }
        return json.toString();
    }

    @Override
    public byte[] toBytes() {
        return getContent().getBytes(Charset.forName("UTF-8"));
    }
}
