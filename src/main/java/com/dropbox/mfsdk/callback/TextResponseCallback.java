package com.dropbox.mfsdk.callback;

/**
 * Hands the reply body on as text; a request that fails to reach the server reports onFaild with
 * no message.
 */
public class TextResponseCallback {
    protected final LoginCallback listener;

    public TextResponseCallback(LoginCallback listener) {
        this.listener = listener;
    }

    public void onResponse(String body) {
        listener.onSuccess(body);
    }

    public void onError(Exception e) {
        // The exception is dropped; the listener sees code -1 with a null message.
        listener.onFaild(-1, null);
    }
}
