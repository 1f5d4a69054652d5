/*
 * Runs from WatchVideoRewardJobService to apply a change that was flagged in shared preferences.
 * When job_schedule_change_target_lang is set, doInBackground clears it and sets
 * VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH in one apply. A second run then finds the flag cleared and
 * changes nothing; the other reads only feed log lines.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.core.AppHelper;

import java.util.ArrayList;

public class LanguageSwitchTask extends AsyncTask<Void,Void,Void> {

    private Context context;
    private long startTime=0;
    private SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    private final ArrayList<String> pendingKeys;

    /**
     * Package-private, so only classes in this package can create it.
     */
    LanguageSwitchTask(Context context)
    {
        this.context = context;
        System.out.println("job service change language");
        startTime = System.currentTimeMillis();
        prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        pendingKeys = new ArrayList<>();
        pendingKeys.add("lblFreeTrialVersionOver");
    }

    @Override
    protected Void doInBackground(Void... voids) {

        int video_language_id = prefs.getInt("vedio_watch_target_language_id", 0);
        System.out.println("job service change language"+video_language_id+" - "+ AppHelper.targetLanguageName +" - "+prefs.getInt("target_language_id", 0));
        if(prefs.getBoolean("job_schedule_change_target_lang", false)){
            System.out.println("job service change language : "+prefs.getInt("default_language_id", 0));
            System.out.println(" lang previous base : "+prefs.getString("base_language_name", "")+prefs.getString("target_language_name", ""));
            prefsEditor.putBoolean("job_schedule_change_target_lang",false);
            prefsEditor.putBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", true);
            // apply updates the in-memory preferences at once and writes to disk later, so the
            // read on the next line already sees true.
            prefsEditor.apply();
            System.out.println("job service change language "+prefs.getBoolean("VEDIO_WATCH_TRIAL_OVER_CHECKED_SPLASH", false));
        }
        return null;
    }

}
