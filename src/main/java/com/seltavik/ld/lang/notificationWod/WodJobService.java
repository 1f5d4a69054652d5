/*
 * Job run for id 1003 on Lollipop and later. If the setting is on, it starts
 * WodGenerateNotification and then schedules the next run through WodScheduler. Since the
 * first-call flag is normally cleared by then, that next run comes one day later. It calls
 * jobFinished and returns false in every case, so the system treats the job as done while the
 * AsyncTask goes on by itself.
 */
package com.seltavik.ld.lang.notificationWod;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.SharedPreferences;

import java.util.List;

public class WodJobService extends JobService {
    private SharedPreferences preferences;
    @Override
    public boolean onStartJob(final JobParameters params) {

        preferences = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref",MODE_PRIVATE);
        boolean isOn = preferences.getBoolean("sp_show_wod_notification", true);
        if(isOn){
            new WodGenerateNotification(getApplicationContext()).execute();
            System.out.println("notification job scheduler in");
            JobScheduler jscheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE );
            try {
                // Cancels only this notification job's own pending entry, job 1003 that
                // WodScheduler uses; the next day is scheduled either way.
                List<JobInfo> allPendingJobs = jscheduler.getAllPendingJobs();
                // This counts every pending job of the app, not only 1003, and both branches
                // schedule the next run; scheduling id 1003 again would also replace any pending
                // entry.
                if(allPendingJobs.size()>0){
                    int id = 1003;
                    jscheduler.cancel(id);
                    System.out.println("notification jobid cancel"+id);
                    new WodScheduler(getApplicationContext()).schedule();
                }else{
                    new WodScheduler(getApplicationContext()).schedule();
                }
            }catch (Exception e){
                System.out.println("notification jobid cancel error"+e);
                e.printStackTrace();
            }
        }

        try {
            jobFinished(params, false);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Returning false tells the system that no work is still running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // False means the system should not retry the job if it is stopped.
        return false;
    }


}
