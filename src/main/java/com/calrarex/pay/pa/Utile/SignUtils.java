package com.calrarex.pay.pa.Utile;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.dto.AlipayH5Order;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * Form body "k=v&...&sign=..." over every field of the order that is set (keys in order), signed
     * like the account requests.
     */
    public static String signAlipayH5Order(AlipayH5Order order) {
        Map<String, String> args = new TreeMap<String, String>();
        JsonObject json = new JsonParser().parse(JsonMapper.nonDefaultMapper().toJson(order)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                args.put(e.getKey(), e.getValue().getAsString());
            }
        }
        args.put("sign", MD5Utils.getAccountSign(args));
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : args.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }
}
