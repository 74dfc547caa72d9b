/*
 * Wraps the forum endpoints as blocking methods. Each method hands an endpoint name, form params
 * and a Gson target type to call. call joins the forum root, "/forum/" and the method name, posts
 * the form through RPCClient.postForm, and parses the body with JsonMapper into a ForumResponse of
 * the given data type. getForumPlateData2 builds and signs its own params; the other methods post
 * the caller's map as given and add nothing to it. Any exception becomes a printed stack trace and
 * a null result.
 */
package com.calrarex.pay.pa.http;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.core.MD5Utils;
import com.calrarex.pay.pa.dto.ForumData;
import com.calrarex.pay.pa.dto.ForumResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Forum calls: synchronous form POST to PAPA_FORUM_ROOT_ROOT + "/forum/" + method, answer
 * {"error":0,"data":{...}}. Run on a worker thread; null on any failure.
 */
public class RpcForumClient {

    public ForumResponse<ForumData.ForumForumPlateData> getForumPlateData2(int fid, int page, int limit, String tabType, int uid,
                                                                         String sessionId, String receiver, String plans,
                                                                         String imei, String appKey) {
        Map<String, String> params = new HashMap<String, String>();
        // Numbers are turned into strings with + "", so fid 12 is sent as "12".
        params.put("fid", fid + "");
        params.put("page", page + "");
        params.put("limit", limit + "");
        params.put("tab_type", tabType);
        params.put("uid", uid + "");
        params.put("token", sessionId);
        params.put("receiver", receiver);
        params.put("plans", plans);
        params.put("device_id", imei);
        params.put("app_key", appKey);
        params.put("version", RPCClient.VERSION_2);
        // getAccountSign sees only the entries put so far, so this put has to stay after every
        // other one.
        params.put("sign", MD5Utils.getAccountSign(params));
        // The anonymous TypeToken subclass keeps the full generic type, which Gson needs to build
        // ForumForumPlateData instead of a plain map.
        return call("getForumPlateData2", params, new TypeToken<ForumResponse<ForumData.ForumForumPlateData>>() {
        }.getType());
    }

    public ForumResponse<ForumData.ForumPostsPraiseData> praiseForumPosts(Map<String, String> params) {
        return call("praiseForumPosts", params, new TypeToken<ForumResponse<ForumData.ForumPostsPraiseData>>() {
        }.getType());
    }

    public ForumResponse<ForumData.ForumForumFollowData> followForum(Map<String, String> params) {
        return call("followForum", params, new TypeToken<ForumResponse<ForumData.ForumForumFollowData>>() {
        }.getType());
    }

    public ForumResponse<Object> deleteForumPosts(Map<String, String> params) {
        return call("deleteForumPosts", params, new TypeToken<ForumResponse<Object>>() {
        }.getType());
    }

    public ForumResponse<Object> favoriteForumPosts(Map<String, String> params) {
        return call("favoriteForumPosts", params, new TypeToken<ForumResponse<Object>>() {
        }.getType());
    }

    public ForumResponse<Object> bestForumPosts(Map<String, String> params) {
        return call("bestForumPosts", params, new TypeToken<ForumResponse<Object>>() {
        }.getType());
    }

    /**
     * Blocks for the whole request, so it must not run on the main thread. Any exception from the
     * post or the parse gives null, so every caller must check the result.
     */
    private <T> ForumResponse<T> call(String method, Map<String, String> params, Type type) {
        try {
            String body = RPCClient.postForm(RPCClient.forumRoot() + "/forum/" + method, params);
            return JsonMapper.getInstance().fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
