/*
 * Sends analytics events through one FirebaseAnalytics instance held in static state. The first
 * getInstance call creates the tracker and the analytics instance together, so it must run before
 * any logging method; later calls ignore their context. Only logEvent and logSelectContent send
 * anything, and both print and swallow any exception. The other public methods have empty bodies.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

public class FirebaseEventTracker {
    private static FirebaseEventTracker instance;
    private static FirebaseAnalytics analytics;
    private FirebaseEventTracker(){

    }
    public static FirebaseEventTracker getInstance(Context context){
        if(instance==null){
            instance=new FirebaseEventTracker();
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return instance;
    }
    public void startSession(Context context){

    }
    public  void initialize(Context context ){

    }
    public void logEventWithParams(String key, Map<String,String> map){

    }
    public  void logEvent(String key){
        try {

            Bundle bundle = new Bundle();
            // Spaces become underscores, so a key of "lesson done" is logged as "lesson_done". A
            // null key throws here and is caught below.
            analytics.logEvent(key.replaceAll(" ", "_"), bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logSelectContent(String category, String name) {
        try {

            Bundle bundle = new Bundle();
            // The same name is sent as both the item ID and the item name.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logScreen(String screenName){

    }

    public void logEventWithValue(String key, String value){

    }


}
