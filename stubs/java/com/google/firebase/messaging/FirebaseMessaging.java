// Stand-in for Firebase Cloud Messaging (a push service, not to be had here): there is no push
// token, so getToken answers null.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
