/*
 * Receives the repeating alarm that WodScheduler sets on devices older than Lollipop and, if the
 * setting is on, starts WodGenerateNotification. On Lollipop and later it instead cancels the
 * broadcast for this receiver under the "alarmId" request code, because on those versions the
 * notifications come from job 1003.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class WodAlarmReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    @Override
    public void onReceive(final Context context, Intent intent) {
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        System.out.println("notification alarm manager in ");
        if(android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            int alarmId = intent.getExtras().getInt("alarmId");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent mintent = new Intent(context, WodAlarmReceiver.class);
            // PendingIntent matching ignores extras, so this bare intent with request code 1009
            // finds the alarm that WodScheduler registered with an extra, and the cancel removes
            // it.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, alarmId, mintent, PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel (pIntent);
        }else{
            boolean isOn = preferences.getBoolean("sp_show_wod_notification", true);
            if(isOn){
                new WodGenerateNotification(context).execute();
            }
        }
    }

}
