/*
 * Builds a signed init request from the app key and version and sends it through HttpDispatcher.
 * On success it saves the config under "init" and copies its page addresses, update address and
 * feedback type into static fields. When report is true, it also passes the config to the game as
 * JSON with state 1. Failures reach the game as state 1 only when report is true; otherwise they
 * are dropped.
 */
package com.dropbox.mfsdk.request;

import com.a.a.f.e;
import com.a.a.m;
import com.a.a.q;
import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.SdkConfig;
import com.dropbox.mfsdk.callback.JsonResponseCallback;
import com.dropbox.mfsdk.callback.LoginCallback;
import com.dropbox.mfsdk.model.InitResponse;
import com.dropbox.mfsdk.model.SdkConstants;
import com.dropbox.mfsdk.net.HttpDispatcher;
import com.dropbox.mfsdk.utils.Crypto;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the app's config, stores it under "init" and applies its page addresses,
 * update address and customer-service type.
 */
public class InitRequest {

    public static void requestInit(final boolean report) {
        Map<String, Object> reqMap = new HashMap<>();
        reqMap.put("app_id", MFSdk.sdkConfig.appKey);
        reqMap.put("version", MFSdk.sdkConfig.appVersion);
        // The signature covers only app_id and version, because it is computed before it is added
        // to the map.
        reqMap.put("signature", Crypto.signMap(reqMap));
        e<String> requestObject = m.a(RemoteRequestUrl.Init(), q.POST);
        requestObject.a(reqMap);
        // JsonResponseCallback takes the data type, InitResponse, from this anonymous class's type
        // argument. onSuccess runs only for a reply with the success code.
        HttpDispatcher.getInstance().add(1, requestObject, new JsonResponseCallback(new LoginCallback<InitResponse>() {
            @Override
            public void onSuccess(InitResponse init) {
                SdkConfig.prefsStore.putObject("init", init);
                // Null fields become empty text, so later checks on these addresses see "" and
                // never null.
                RemoteRequestUrl.User_Center = orEmpty(init.user_center);
                RemoteRequestUrl.FB_Page = orEmpty(init.fb_page);
                RemoteRequestUrl.Customer = orEmpty(init.customer);
                SdkConstants.updateUrl = orEmpty(init.update_url);
                // A missing feedback type falls back to "0", which selects the token-based
                // customer service screen.
                SdkConstants.feedbackType = init.feedback_type == null ? "0" : init.feedback_type;
                if (report) {
                    MFSdk.sdkConfig.listener.onSuccess(1, JSON.toJSONString(init));
                }
            }

            @Override
            public void onFaild(int code, String msg) {
                if (report) {
                    MFSdk.sdkConfig.listener.onFaild(1, code, msg);
                }
            }
        }));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
