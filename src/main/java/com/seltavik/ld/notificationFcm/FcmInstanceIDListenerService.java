/*
 * When Firebase reports a refreshed instance token, an empty intent is queued to
 * FcmRegistrationIntentService as job 1001, which fetches and registers the new token.
 */
package com.seltavik.ld.notificationFcm;

import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final int FCM_SERVICE_ID = 1001;

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent();
        JobIntentService.enqueueWork(this, FcmRegistrationIntentService.class, FCM_SERVICE_ID,
                intent);
    }

}
