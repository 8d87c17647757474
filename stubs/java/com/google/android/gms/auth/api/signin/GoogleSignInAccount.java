// Stand-in for Google Sign-In (Google Play services; a sign-in service, not to be had here): the
// sign-in screen can't be shown, so a sign-in result is never a success.
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {
    public abstract String getId();

    public abstract String getEmail();

    public abstract String getDisplayName();
}
