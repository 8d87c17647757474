package com.dropbox.mfsdk.model;

/**
 * The user that auto login returns; its public fields are handed to the game.
 */
public class UserResponse {
    /**
     * Renaming a public field changes what the game receives.
     */
    public String uuid;
    public String username;
    public String signature;
}
