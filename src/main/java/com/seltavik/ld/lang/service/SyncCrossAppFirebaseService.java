/*
 * Queues a background sync of cross-app data and reports the outcome through a shared callback.
 * startSync enqueues work under job id 7651 and stores the callback in a static field that the
 * worker later reads. onHandleWork only launches CrossAppSyncTask on the thread pool executor, so
 * the job returns before the sync runs. The task calls AppHelper.syncAppList when no check time is
 * stored or a week has passed, and otherwise calls the callback's onSecondAction.
 */
package com.seltavik.ld.lang.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.JobIntentService;

import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.callback.ActionCallbacks;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.utils.UserDatabase;

public class SyncCrossAppFirebaseService extends JobIntentService {

    private static ActionCallbacks callback;

    public static void startSync(Context context, Intent intent, ActionCallbacks callback)
    {
        enqueueWork(context, SyncCrossAppFirebaseService.class, 7651, intent);
        SyncCrossAppFirebaseService.callback = callback;
    }



    @Override
    protected void onHandleWork(Intent intent) {
        System.out.println("syncing crossapp");
        new CrossAppSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

    }

    private class CrossAppSyncTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // -1 is the default when the key is absent, and it is treated as never checked.
                long lastCheckedTime = ActionBarWithNavigationActivity.prefs.getLong("sp_cross_app_last_check_time", -1);
                // cross-app data is fetched again only after one week
                if(lastCheckedTime==-1||System.currentTimeMillis()>=(lastCheckedTime+604800000L))
                {
                    AppHelper.syncAppList(167, UserDatabase.getInstance(getApplicationContext()).getCrossAppUsed(),callback);
                }
                else {
                    callback.onSecondAction();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }
    }
}
