/*
 * A one-method interface; implementers are notified through onError, which takes no arguments.
 */
package com.dropbox.mfsdk;

public interface IAutoLoginListener {
    void onError();
}
