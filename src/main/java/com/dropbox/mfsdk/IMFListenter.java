package com.dropbox.mfsdk;

/**
 * Results handed to the game. States: 1 init, 2 login, 3 pay, 4 logout.
 */
public interface IMFListenter {
    void onSuccess(int state, String message);

    /**
     * errMsg may be null, e.g. when a request never reaches the server.
     */
    void onFaild(int state, int ec, String errMsg);
}
