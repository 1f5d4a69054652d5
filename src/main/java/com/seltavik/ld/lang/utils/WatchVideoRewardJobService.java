/*
 * Job that starts LanguageSwitchTask and reports itself finished at once. The task keeps running
 * on its own after jobFinished, and returning false from both callbacks means the job holds no
 * ongoing work and asks for no reschedule.
 */
package com.seltavik.ld.lang.utils;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class WatchVideoRewardJobService extends JobService{

    @Override
    public boolean onStartJob(JobParameters params) {

        System.out.println("job service watch start");
        try
        {
            System.out.println("job service call change method");
            new LanguageSwitchTask(getApplicationContext()).execute();

        }catch (Exception e){
            System.out.println("job service not work"+e);
            e.printStackTrace();
        }

        try
        {
            jobFinished(params, false);
        }catch (Exception e)
        {

            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public WatchVideoRewardJobService() {
    }
}
