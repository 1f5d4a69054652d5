/*
 * Runs when the device reports that booting has finished and sets up again the timers that a
 * reboot clears. If the word-of-the-day setting is on (it is on by default), it asks WodScheduler
 * to schedule the daily notification. On Lollipop and later it first sets the first-call flag, so
 * the first job waits until the configured time of day. When a stored flag is set, it also builds
 * a VideoRewardJobScheduler with a delay. That delay is 120000 ms once a 48-hour window since the
 * last stored timestamp has passed, and otherwise the part of the window still left.
 */
package com.seltavik.ld.lang.notificationWod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.seltavik.ld.lang.utils.VideoRewardJobScheduler;

import java.util.Calendar;

public class GetBootEventBroadcastReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        //for reboot device
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();

        Calendar cal = Calendar.getInstance();
        System.out.println("Current time =&gt; "+cal.getTime());

        // Calendar.HOUR is the 12-hour field (0 to 11), so 15:05:09 prints as 3:5:9, and fields
        // are not zero-padded; the value is only printed.
        String time = cal.get(Calendar.HOUR)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
        System.out.println(time);
        if (intent.getAction() != null) {

            if (intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {
                // Set the alarm here.
                boolean isOn = preferences.getBoolean("sp_show_wod_notification", true);
                if(isOn){
                    // WodScheduler.schedule reads this flag and then clears it, so the job
                    // scheduled next is delayed until the configured hour rather than a full day;
                    // the pre-Lollipop alarm path does not use the flag.
                    if(android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
                        // call for the first time
                        editor.putBoolean("wod_call_for_first_time", true).apply();
                    }
                    new WodScheduler(context).schedule();
                }else{
                    System.out.println("Alarm service gets Stopped");
                }


                /**
                 * this logic is writen for reboot device job schedule change targeted language
                 */
                boolean change_language =  preferences.getBoolean("job_schedule_change_target_lang",false);
                if (change_language )
                {
                    System.out.println("job service after reboot");
                    long d2 = preferences.getLong("last_date_vedio_watch_target_language_id", 0) ;
                    // 172800000 ms is 48 hours; if no timestamp was stored the default 0 makes
                    // this true, so the short 120000 ms delay is used.
                    if (System.currentTimeMillis() >= d2 + 172800000)
                    {
                        new VideoRewardJobScheduler(120000,context);
                    }else {

                        long d1 = System.currentTimeMillis();
                        // Example: a timestamp 30 hours old gives 172800000 - 108000000 = 64800000
                        // ms, that is 18 hours left.
                        long leftTime = 172800000 - (d1 - d2);
                        System.out.println("job serviced1 - " + d1+ "d2 - "+ d2+" = "+(d1-d2) + "left time" + leftTime);
                        new VideoRewardJobScheduler(leftTime,context);
                    }
                }

            }
        }
    }
}
