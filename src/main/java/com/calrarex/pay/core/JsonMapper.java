/*
 * Two lazily created Gson-backed singletons that share the same methods. Every method catches Gson
 * failures, prints them and returns null instead of throwing, so a null result can mean a bad
 * input as well as an empty one.
 */
package com.calrarex.pay.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * getInstance() writes null fields too; nonDefaultMapper() leaves them out.
 */
public class JsonMapper {
    private static JsonMapper instance;
    private static JsonMapper nonDefault;

    private final Gson gson;

    private JsonMapper(Gson gson) {
        this.gson = gson;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized JsonMapper getInstance() {
        if (instance == null) {
            instance = new JsonMapper(new GsonBuilder().serializeNulls().create());
        }
        return instance;
    }

    public static synchronized JsonMapper nonDefaultMapper() {
        if (nonDefault == null) {
            nonDefault = new JsonMapper(new Gson());
        }
        return nonDefault;
    }

    /**
     * Gson writes a null object as the text null; null is returned only when serialization throws.
     */
    public String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJson(Object object, Type type) {
        try {
            return gson.toJson(object, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        // Passes the Class on as a Type so that both overloads share one null and error path.
        return fromJson(json, (Type) clazz);
    }

    public <T> T fromJson(String json, Type type) {
        // An empty or null string yields null without calling Gson.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
