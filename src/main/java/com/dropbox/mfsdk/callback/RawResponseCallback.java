package com.dropbox.mfsdk.callback;

import com.alibaba.fastjson.JSON;

/**
 * Hands on the whole reply as received, as a JSONObject, leaving its message code to the caller.
 */
public class RawResponseCallback extends TextResponseCallback {

    public RawResponseCallback(LoginCallback listener) {
        super(listener);
    }

    @Override
    public void onResponse(String body) {
        // A body that isn't JSON throws here instead of reaching onFaild.
        listener.onSuccess(JSON.parseObject(body));
    }
}
