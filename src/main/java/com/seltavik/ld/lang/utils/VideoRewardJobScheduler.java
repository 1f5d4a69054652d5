/*
 * Constructing this schedules the reward job service through JobScheduler at once; the constructor
 * is the class's whole API.
 */
package com.seltavik.ld.lang.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class VideoRewardJobScheduler {
    private Context context;
    public VideoRewardJobScheduler(long delay, Context context){
        this.context=context;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
        ComponentName componentName = new ComponentName( context, WatchVideoRewardJobService.class );
        // Because the job ID is fixed, scheduling again replaces any pending job that has the same
        // ID.
        JobInfo.Builder builder = new JobInfo.Builder( 1005, componentName );
        builder.setMinimumLatency(delay);
        // The deadline is two minutes after the delay, so a delay of 60000 lets the job run
        // between one and three minutes out.
        builder.setOverrideDeadline(delay+120000);
        JobInfo jobInfo = builder.build();
        System.out.println(" job service  schedule "+jobInfo.getId());
        jobScheduler.schedule(jobInfo);
    }
}
