/*
 * Whenever Firebase refreshes the instance ID token, the new token is written to SharedDataUtil
 * under the FB_TOKEN key and then saved.
 */
package com.garvetor.realsubscribers.helper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseManager extends FirebaseInstanceIdService {





    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        SharedDataUtil.putValue(AppData.Prefs.FB_TOKEN,refreshedToken);
        SharedDataUtil.save();
    }
}
