package com.dropbox.mfsdk.model;

/**
 * JsonResponseCallback converts data to this type for raw or indirect listeners.
 */
public class LoginResponse {
    public String username;
    public String token;
    /** 1 when the account was created by this login. */
    public int new_;
}
