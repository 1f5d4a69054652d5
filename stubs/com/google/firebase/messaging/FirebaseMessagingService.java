// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a message reaches onMessageReceived only
// when the run or test delivers one, as the host would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
