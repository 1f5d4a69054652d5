// Stand-in for Firebase InstanceId's FirebaseInstanceIdService: onTokenRefresh runs only when the run or test
// calls it, as the host would on a new token.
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
