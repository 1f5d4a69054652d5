/*
 * A started service that runs one download task per start command, chosen by boolean extras.
 * isPackageOrAudio takes priority and starts PackageDownloadTask with the product id, product name
 * and update flag. Otherwise isImage records image_package_downloaded and starts
 * LanguageDownloadTask. Any other request runs LanguagePackDownloadTask2. It returns
 * START_NOT_STICKY, so the system does not restart it after it is killed, and onBind returns null,
 * so it cannot be bound.
 */
package com.seltavik.ld.lang.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.seltavik.ld.lang.utils.PackageDownloadTask;
import com.seltavik.ld.lang.utils.LanguagePackDownloadTask2;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadPackageService extends Service {
	
	private ArrayList<String> messageKeys;
	private HashMap<String, String> messages;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String productId;
	private boolean isImage = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		messages = new HashMap<String, String>();
		messageKeys = new ArrayList<String>();
		messageKeys.add("msgDownloadingStarts");
		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				MODE_PRIVATE);
		editor = prefs.edit();
		// Replaces the empty map built above with the database strings for the listed keys; here
		// that is only msgDownloadingStarts.
		messages = UserDatabase.getInstance(getApplicationContext()).getStringValues(messageKeys);
		isImage = intent.getBooleanExtra("isImage", false);
		if(intent != null){
			productId = intent.getStringExtra("productId");			
			if(intent.getBooleanExtra("isPackageOrAudio", false)){
				new PackageDownloadTask(this, productId, intent.getStringExtra("productName"),
						intent.getBooleanExtra("isUpdateOrOriginal", false)).execute();
			} else if (isImage){
				// apply saves the flag asynchronously, before the image download task has even
				// started.
				editor.putBoolean("image_package_downloaded", true).apply();
				new LanguageDownloadTask(this).execute();		
			} else{
				new LanguagePackDownloadTask2(this, productId, intent.getBooleanExtra("isUpdateOrOriginal", false))
				.execute();
			}    	
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
