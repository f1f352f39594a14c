// Stand-in for Firebase Cloud Messaging's FirebaseInstanceIdService (see FirebaseInstanceId):
// a Service that the push service would call back through onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
