/*
 * Tests how the JSON response callback turns a server reply into a callback call. messageCode
 * 10000 passes data on, read as the callback's generic type, or as LoginResponse for a raw
 * callback. Any other code, an unparseable reply or a network error calls onFaild. Results land in
 * two fields, so each assertion reads the latest call.
 */
package com.dropbox.mfsdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dropbox.mfsdk.model.LoginResponse;
import com.dropbox.mfsdk.model.UserResponse;

import org.junit.Test;

public class JsonResponseCallbackTest {
    private Object data;
    private String failure;

    /**
     * Typed is declared over UserResponse, and that generic argument is the type the success data
     * must be read into.
     */
    private class Typed extends LoginCallback<UserResponse> {
        @Override
        public void onSuccess(UserResponse user) {
            data = user;
        }

        @Override
        public void onFaild(int code, String msg) {
            failure = code + ":" + msg;
        }
    }

    @Test
    public void successDataTakesTheCallbacksTypeAndARawCallbackGetsALoginResponse() {
        new JsonResponseCallback(new Typed()).onResponse("{\"messageCode\":10000,\"data\":{\"uuid\":\"u1\",\"username\":\"ann\"}}");
        assertEquals("u1", ((UserResponse) data).uuid);
        new JsonResponseCallback(new LoginCallback() {
            @Override
            public void onSuccess(Object o) {
                data = o;
            }
        }).onResponse("{\"messageCode\":10000,\"data\":{\"username\":\"ann\",\"token\":\"t\",\"new_\":1}}");
        assertEquals(1, ((LoginResponse) data).new_);
        assertNull(failure);
    }

    @Test
    public void otherCodesUnreadableRepliesAndNetworkErrorsFail() {
        JsonResponseCallback callback = new JsonResponseCallback(new Typed());
        callback.onResponse("{\"messageCode\":10003,\"message\":\"Wrong account or password\"}");
        assertEquals("10003:Wrong account or password", failure);
        callback.onResponse("<html>");
        // An unreadable reply fails with -1 and the raw text as the message; a network error fails
        // with -1 and a null message.
        assertEquals("-1:<html>", failure);
        callback.onError(new java.io.IOException("refused"));
        assertEquals("-1:null", failure);
        assertNull(data);
    }
}
