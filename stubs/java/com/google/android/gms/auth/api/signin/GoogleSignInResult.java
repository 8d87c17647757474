// Stand-in for Google Sign-In (Google Play services; a sign-in service, not to be had here): the
// sign-in screen can't be shown, so a sign-in result is never a success.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
