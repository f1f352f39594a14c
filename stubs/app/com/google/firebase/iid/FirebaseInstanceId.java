// Stand-in for Firebase Cloud Messaging's FirebaseInstanceId: the releases that hold
// FirebaseInstanceIdService aren't served and the push service can't be reached here.
// It makes one random token per process, as a device's registration would.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never gives null here, unlike Firebase, where getToken() returns null until a token exists.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
