/*
 * Fetches the current Firebase instance token, caches it in shared preferences, and registers it
 * with a push registry server over HTTP, subscribing to two topics when the server answers
 * "success". onHandleWork runs saveRegId, handleRegistrationResponse and registerDevice in that
 * order, and all of them share one preferences editor. On any failure the stored REG_ID is blanked
 * and the stored version is set to Integer.MIN_VALUE.
 */
package com.seltavik.ld.notificationFcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.seltavik.ld.lang.utils.ApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;

public class FcmRegistrationIntentService extends
        JobIntentService {

    private final String appVersionKey = "appVersionForReg";
    private final String regIdKey = "REG_ID";
    /**
     * Prefixes the platform-specific copy of each topic; FcmUpdateDbIntentService reads it to
     * unsubscribe from and resubscribe to the same pair.
     */
    public static String appPlatform = "and";
    private String deviceType = "NA";
    private ApiClient deviceInfo;
    private int appVersion;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String token;


    @Override
    protected void onHandleWork(Intent intent) {

        FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // getAppVersionCode throws a RuntimeException if the package cannot be found, and that
        // call sits outside the try below.
        appVersion = getAppVersionCode(FcmRegistrationIntentService.this);

        try {
            token = instanceID.getToken();
            Log.d("RegIntentService", "fcmtoken received");

            if (token != null && !token.equalsIgnoreCase("")) {

                prefsEditor.putBoolean("fcm_token_generated_new", true);
                prefsEditor.putString("fcm_token", token);
                // Stores "1.0" (the double 1.0 joined to an empty string) as the topic suffix,
                // overwriting any topic FcmUpdateDbIntentService had switched to.
                prefsEditor.putString("subscribed_topic", 1.0 + "");
                prefsEditor.apply();

                saveRegId(token);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveRegId(String fcmRegistrationId) {
        Log.i("RegIntentService", "Saving regId on app version " + appVersion);
        // The id and version are saved before the server call and are cleared again if that call
        // fails.
        prefsEditor.putString(regIdKey, fcmRegistrationId).putInt(appVersionKey, appVersion).apply();

        try {
            handleRegistrationResponse(fcmRegistrationId);
        } catch (IOException e) {
            // Clear the stored registration so it is done again later.
            prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();
            e.printStackTrace();
        }
    }

    private void handleRegistrationResponse(
            String modifiedRegId) throws IOException {
        try {

            String registerzoneresult = registerDevice(modifiedRegId);
            if (registerzoneresult != null) {

                // Only the word "success" counts, ignoring case and surrounding spaces; with
                // suffix "1.0" the subscriptions below are "167.1.0" and "and.167.1.0".
                if (!registerzoneresult.trim().equalsIgnoreCase("success")) {
                    //Registration Fail for 167 app
                    prefsEditor.putString(regIdKey, "").putInt(appVersionKey, Integer.MIN_VALUE).apply();

                } else {
                    try {
                        String fcmTopic = 167 + "." + prefs.getString("subscribed_topic", 1.0 + "");
                        FirebaseMessaging.getInstance().subscribeToTopic(fcmTopic);
                        FirebaseMessaging.getInstance().subscribeToTopic(appPlatform + "." + fcmTopic);

                    } catch (Exception fcmTopicException) {
                        fcmTopicException.printStackTrace();
                    }
                }
            } else {
                //Registration Fail showing
                prefsEditor.putString(regIdKey, "");
                prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
                prefsEditor.apply();
            }
        } catch (JSONException e) {
            //Registration Fail showing
            prefsEditor.putString(regIdKey, "");
            prefsEditor.putInt(appVersionKey, Integer.MIN_VALUE);
            prefsEditor.apply();
            e.printStackTrace();
        }
    }

    public String registerDevice(String registeredId)
            throws JSONException {
        deviceInfo = new ApiClient();
        TimeZone tz = Calendar.getInstance().getTimeZone();
        boolean daylight = false;
        // Gives the short standard-time name of the default zone, for example "EST", because
        // daylight is false.
        String zoneName = tz.getDisplayName(daylight, TimeZone.SHORT);

        // The query string is built by plain concatenation; only the spaces in the app name are
        // escaped, so the token and zone name are sent exactly as they are.
        String urlmypref = "http://push-registry.example/deviceRegistration?appid="
                + "167" + "&appname="
                + "Learn Haitian Creole".replaceAll(" ", "%20") + "&platform="
                + "android" + "&devicetoken=" + registeredId
                + "&devicetype=" + deviceType
                + "&server=prod&certiname=YOUR_API_KEY&devicezone="
                + zoneName + "&topic="
                + "167" + "." + prefs.getString("subscribed_topic", 1.0 + "");

        return deviceInfo.getResponse(urlmypref);
    }

    /**
     * Returns the installed versionCode and turns a missing package into an unchecked exception.
     */
    private int getAppVersionCode(Context context) {
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            return info.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
