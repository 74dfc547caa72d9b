package com.dataeye.tracking.event;

import com.dataeye.tracking.data.ContentWrapper;
import com.dataeye.tracking.data.EventPayload;
import com.dataeye.tracking.sdk.core.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AgendaEvent implements EventPayload {

    public String eventId;
    public int startTime;
    public int endTime;
    public Map params;

    public void setPayload(ContentWrapper wrapper) {
        try {
            read(new JSONObject(wrapper.getContent()));
        } catch (JSONException e) {
            Logger.log("AgendaEvent read error , reason:" + e.getMessage(), e);
        }
    }

    void read(JSONObject json) throws JSONException {
        eventId = json.optString("eventId", null);
        startTime = json.optInt("startTime");
        endTime = json.optInt("endTime");
        JSONObject p = json.optJSONObject("params");
        if (p != null) {
            params = new HashMap();
            Iterator keys = p.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                params.put(key, p.getString(key));
            }
        }
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("eventId", eventId);
        json.put("startTime", startTime);
        json.put("endTime", endTime);
        if (params != null) {
            json.put("params", new JSONObject(params));
        }
        return json;
    }

    @Override
    public String getContent() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public byte[] toBytes() {
        return getContent().getBytes(Charset.forName("UTF-8"));
    }
}
