package com.dropbox.mfsdk.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.dropbox.mfsdk.model.LoginResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Unwraps the reply: on the success code the data converted to the callback's type argument
 * (LoginResponse for a raw callback), else onFaild with the server's code and message.
 */
public class JsonResponseCallback extends TextResponseCallback {
    public static final int SUCCESS = 10000;

    public JsonResponseCallback(LoginCallback listener) {
        super(listener);
    }

    @Override
    public void onResponse(String body) {
        ApiResponse<Object> reply;
        try {
            reply = JSON.parseObject(body, new TypeReference<ApiResponse<Object>>() {
            });
        } catch (Exception e) {
            // A body that isn't JSON reaches onFaild with code -1 and the raw body as the message.
            listener.onFaild(-1, body);
            return;
        }
        if (reply.messageCode != SUCCESS) {
            listener.onFaild(reply.messageCode, reply.message);
            return;
        }
        listener.onSuccess(TypeUtils.cast(reply.data, dataType(), ParserConfig.getGlobalInstance()));
    }

    private Type dataType() {
        // Only the direct superclass is read. A listener extending LoginCallback<X> directly gets
        // X; any other listener gets LoginResponse.
        Type type = listener.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return LoginResponse.class;
    }
}
