// Stand-in for the Facebook SDK (a sign-in service, not to be had here): a native login ends in
// the callback's onError, and no Graph request reaches Facebook.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
