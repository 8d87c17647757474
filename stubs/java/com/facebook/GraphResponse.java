// Stand-in for the Facebook SDK (a sign-in service, not to be had here): a native login ends in
// the callback's onError, and no Graph request reaches Facebook.
package com.facebook;

public class GraphResponse {
    public final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }
}
