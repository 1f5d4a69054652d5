/*
 * Schedules the daily word notification. On Lollipop and later it uses a one-shot job 1003 that
 * WodJobService schedules again each time it runs; on older versions it uses a repeating RTC
 * alarm, with request code 1009, to WodAlarmReceiver. The time of day comes from stored hour and
 * minute preferences, 07:00 by default. A stored first-call flag, true when it has never been
 * written, makes only the first job after it is set wait until that time; later jobs wait a full
 * day from when they are scheduled. When the setting is off, both paths cancel and write
 * enableNotification true; only the alarm path writes false when it arms.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.Date;

public class WodScheduler {

    private AlarmManager alarmManager;
    private Context context;
    private PendingIntent alarmIntent;
    private final long intervalMillis = AlarmManager.INTERVAL_DAY;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Set by schedule before scheduleJob reads it; it lives only for this instance.
     */
    private boolean firstTime = false;

    public WodScheduler(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void schedule() {
        // The flag is cleared at once, so only this call uses the time-of-day delay until the boot
        // receiver sets it again.
        if(preferences.getBoolean("wod_call_for_first_time",true)){
            firstTime = true;
            //do first time operation
            editor.putBoolean("wod_call_for_first_time", false);
            editor.apply();
        }


        if(android.os.Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            scheduleJob();

        }else{
            scheduleAlarm();
        }
    }

    private void scheduleAlarm() {

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WodAlarmReceiver.class);
        intent.putExtra("alarmId",1009);
        // Flags 0 with the same intent and request code return the same PendingIntent, which is
        // why cancel and setRepeating act on one alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 1009, intent, 0);
        boolean isOn = preferences.getBoolean("sp_show_wod_notification", true);
        if(!isOn){
            editor.putBoolean("enableNotification",true);
            editor.commit();
            alarmManager.cancel(alarmIntent);
        }else{
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, preferences.getInt("wod_set_time_in_hours",7));
            cal.set(Calendar.MINUTE, preferences.getInt("wod_set_time_in_min",0));
            cal.set(Calendar.SECOND, 0);

            // Example: at 09:30 with 07:00 set, the first alarm goes to 07:00 tomorrow.
            if (System.currentTimeMillis() > cal.getTimeInMillis()){
                cal.add(Calendar.DATE, 1);
            }
            // RTC does not wake the device; an alarm due while asleep is delivered at the next
            // wake. It repeats every 86400000 ms.
            alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), getDayInterval(), alarmIntent);
            System.out.println(" notification alarm manager");
            editor.putBoolean("enableNotification",false);
            editor.commit();

        }

    }

    private void scheduleJob() {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context, WodJobService.class);
        // Reusing id 1003 makes each schedule call replace any pending job with that id.
        JobInfo.Builder jobInfo = new JobInfo.Builder(1003, componentName);
        long deadline = 0;
        if(firstTime){
            deadline = getDelayUntilTime();
        }else{
            // Counted from scheduling time, so a job run at 07:01 sets the next one for no earlier
            // than 07:01 the next day, and the time can drift later day by day.
            deadline = AlarmManager.INTERVAL_DAY;
        }
        boolean isOn = preferences.getBoolean("sp_show_wod_notification", true);
        if(!isOn){
            editor.putBoolean("enableNotification",true);
            editor.commit();
            if(jobScheduler != null){
                jobScheduler.cancel(1003);
                System.out.println("notification job scheduler chancel ");
            }

        }else{
            jobInfo.setMinimumLatency(deadline);
            // The override deadline forces the job to run within 120000 ms after the latency ends,
            // even if other constraints are not met.
            jobInfo.setOverrideDeadline(deadline+2 * 60 * 1000);
            JobInfo JobInfo1 = jobInfo.build();
            System.out.println("notification job scheduler "+JobInfo1.getId()+ "-" +deadline);
            jobScheduler.schedule(JobInfo1);
        }

    }

    /*
    Get time diff between current time & desired time to schedule for first time.
    */
    private long getDelayUntilTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        cal.set(Calendar.HOUR_OF_DAY, preferences.getInt("wod_set_time_in_hours",7));
        cal.set(Calendar.MINUTE, preferences.getInt("wod_set_time_in_min",0));
        cal.set(Calendar.SECOND, 0);

        // Example: at 06:00 with 07:00 set the result is 3600000 ms; at 08:00 the time moves to
        // tomorrow and the result is 82800000 ms.
        if (System.currentTimeMillis() > cal.getTimeInMillis()){
            cal.add(Calendar.DATE, 1);
        }
        long diff = cal.getTimeInMillis() - System.currentTimeMillis();
        System.out.println("Date: " + cal.getTime() + " -- " + cal.getTimeInMillis()+"--"+System.currentTimeMillis()+ " diff " + diff);
        return diff;
    }


    /*
       Get next day interval
    */
    private int getDayInterval() {
        // 86400000 ms fits in an int; it widens to long for setRepeating.
        return 1000 * 60 * 60 * 24;
    }
}
