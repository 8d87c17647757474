package com.dropbox.mfsdk.model;

import java.io.Serializable;

/**
 * The app's config from the init request, stored under "init".
 */
public class InitResponse implements Serializable {
    public String verify_mode;
    public String verify_version;
    public String min_level;
    public String login_portal;
    public int facebook_auth;
    public int google_auth;
    /**
     * When applied, null page addresses and update_url become empty, and a null feedback_type
     * becomes "0".
     */
    public String user_center;
    public String fb_page;
    public String customer;
    public String feedback_type;
    public String update_url;
}
