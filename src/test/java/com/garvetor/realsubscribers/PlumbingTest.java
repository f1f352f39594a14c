/*
 * Checks two app paths that end at the stub API server. AppData.sendNoCount reports media under
 * the username stored in SharedDataUtil. FirebaseManager's token refresh stores the push token in
 * preferences, and the next login sends that token to the server.
 */
package com.garvetor.realsubscribers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.FirebaseManager;
import com.garvetor.realsubscribers.helper.SharedDataUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlumbingTest extends AppTestSupport {

    @Test
    public void sendNoCountReportsTheMediaWithTheStoredUsername() {
        SharedDataUtil.putValue(AppData.Prefs.USERNAME, "demo");
        SharedDataUtil.save();
        AppData.sendNoCount("abc", 1);
        // The key has the server counter's form "errorCount/ username media_id type". A second
        // identical report raises this same counter to 2 and adds no new key.
        waitFor(() -> server.counts.containsKey("errorCount/ demo abc 1"));
        AppData.sendNoCount("abc", 1);
        waitFor(() -> server.counts.get("errorCount/ demo abc 1") == 2);
    }

    @Test
    public void refreshedPushTokenIsStoredAndSentAtLogin() throws Exception {
        Robolectric.setupService(FirebaseManager.class).onTokenRefresh();
        // The FirebaseInstanceId stub keeps one token per process, so this call returns the token
        // the service has just stored.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        assertEquals(token, SharedDataUtil.getString(AppData.Prefs.FB_TOKEN, null));

        loginToMain("demo", "demo123");
        // getAppUser/ copies firebase_token from the login request onto the user record, so the
        // stored token must reach the server.
        assertEquals(token, server.data.getJSONObject("users").getJSONObject("demo").getString("firebase_token"));
    }
}
