/*
 * A result callback: onSuccess must be implemented, and onFaild does nothing by default.
 */
package com.dropbox.mfsdk.callback;

public abstract class LoginCallback<T> {
    public abstract void onSuccess(T data);

    public void onFaild(int code, String msg) {
    }
}
