/*
 * Asks the package server whether a newer language pack exists and records the answer in fields.
 * All work runs in the constructor on the caller's thread, including the blocking HTTP request;
 * doInBackground does nothing. The constructor looks up client keys in LanguageRegistry, reads the
 * installed version from PackageStore and sends a getkey request. On a status of false it stores
 * the token, remote version and file name, marks a download as available and adds non-English
 * names to SplashActivity.languageNames.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageRegistry;
import com.seltavik.ld.lang.core.PackageStore;
import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguagePackDownloadTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private String token = "", fileName, languageName, languageKey, languageSecret, packageId, localVersion, remoteVersion, keyRequest, downloadRequest;
    private String separator = "~~";
    private ArrayList<String> keysToFetch;
    private HashMap<String, String> errorMessages;
    private PackageStore localPackageStore;
    private boolean forceRefresh;
    private LanguageInfo languageInfo;
    private final SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private boolean downloadAvailable;

    public LanguagePackDownloadTask(Context context, String languageName, boolean forceRefresh) {
        this.context = context;
        this.languageName = languageName.toLowerCase();
        this.forceRefresh = forceRefresh;
        this.prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();

        // Registry keys and the package id drop spaces from the lowercased name: Haitian Creole
        // becomes haitiancreole and the package id com.seltavik.language.pack.haitiancreole. A
        // name missing from the registry leaves both keys null.
        languageInfo = LanguageRegistry.languages.get(this.languageName.replaceAll(" ", ""));
        try {
            languageKey = languageInfo.getClientKey();
            languageSecret = languageInfo.getSecretKey();
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorMessages = new HashMap<String, String>();
        keysToFetch = new ArrayList<String>();

        keysToFetch.add("msgError");
        errorMessages = UserDatabase.getInstance(context).getStringValues(keysToFetch);

        localPackageStore = new PackageStore( context);
        localPackageStore.load(context);
        packageId = "com.seltavik.language.pack." + this.languageName.replaceAll(" ", "");
        // The version lookup uses the lowercased name with its spaces kept.
        localVersion = localPackageStore.getVersion(this.languageName);

        // A missing or empty local version is sent as 0.0.
        if(localVersion==null||localVersion.equalsIgnoreCase("")) {
            localVersion = "0.0";
        }

        // Send request to get latest package details and token
        System.out.println("new url2:-"+this.languageName+" - "+localVersion);
        keyRequest = "act=getkey&packageId=" + packageId + "&version=" + localVersion + "&clientKey=" + AppHelper.hmacSha256Base64(languageKey, "secret");

        // The token is not appended here; downloadRequest ends with token= and nothing after it.
        downloadRequest = "act=download&packageId=" + packageId + "&token=";
        System.out.println("postData:-" + packageId + " - " + localVersion);
        String response = "";
        ApiClient client = new ApiClient();
        try {
            response = client.getResponse("https://packages.example/packagedownloads?" + keyRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("new url2:-"+response);

        // An empty or failed response, or JSON that does not parse, leaves downloadAvailable false
        // and the token empty.
        if (response != null && !response.equalsIgnoreCase("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(response);
                String statusString = jsonObject.optString("status");

                // A status of false is the case that carries download details; any other status
                // leaves them unset.
                if (statusString != null && statusString.equalsIgnoreCase("false")) {
                    downloadAvailable = true;
                    token = jsonObject.optString("token");
                    remoteVersion = jsonObject.optString("version");

                    this.fileName = jsonObject.optString("fileName");

                    if(!this.languageName.equalsIgnoreCase("english")) { SplashActivity.languageNames.add(this.languageName); }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }
}
