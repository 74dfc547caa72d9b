/*
 * Wraps the gift endpoints in the same way as the forum client. Each public method names an
 * endpoint and the OemResponse data type, and call posts the caller's map unchanged to the SDK
 * root plus "/oem/" plus that name. JsonMapper parses the body into the requested type. Nothing is
 * signed or added here, so callers build the complete params.
 */
package com.calrarex.pay.pa.http;

import com.calrarex.pay.core.JsonMapper;
import com.calrarex.pay.pa.dto.OemData;
import com.calrarex.pay.pa.dto.OemResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Gift calls: synchronous form POST to PAPA_SDK_ROOT + "/oem/" + method, answer {"data":{...}}.
 * Run on a worker thread; null on any failure.
 */
public class RpcOemClient {

    public OemResponse<OemData.OemGetOmeByGameIdData> getOmeByGameId(Map<String, String> params) {
        return call("getOmeByGameId", params, new TypeToken<OemResponse<OemData.OemGetOmeByGameIdData>>() {
        }.getType());
    }

    public OemResponse<OemData.OemMyOemListData> myOemList(Map<String, String> params) {
        return call("myOemList", params, new TypeToken<OemResponse<OemData.OemMyOemListData>>() {
        }.getType());
    }

    public OemResponse<OemData.OemDelCdkData> delCdk(Map<String, String> params) {
        return call("delCdk", params, new TypeToken<OemResponse<OemData.OemDelCdkData>>() {
        }.getType());
    }

    public OemResponse<OemData.OemGetOemDetailData> getOemDetail(Map<String, String> params) {
        return call("getOemDetail", params, new TypeToken<OemResponse<OemData.OemGetOemDetailData>>() {
        }.getType());
    }

    public OemResponse<OemData.OemReceiveCdkData> receiveCdk(Map<String, String> params) {
        return call("receiveCdk", params, new TypeToken<OemResponse<OemData.OemReceiveCdkData>>() {
        }.getType());
    }

    /**
     * Blocking; null covers both a failed post and a failed parse, so callers cannot tell them
     * apart.
     */
    private <T> OemResponse<T> call(String method, Map<String, String> params, Type type) {
        try {
            String body = RPCClient.postForm(RPCClient.sdkRoot() + "/oem/" + method, params);
            return JsonMapper.getInstance().fromJson(body, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
