/*
 * Background task that, when the device is online, enqueues a download of a fixed language zip
 * through AppHelper.enqueueImageDownload and ignores any exception from it. When offline, it shows
 * a short toast with the localized offline message. The constructor fetches that message from
 * UserDatabase up front, so doInBackground only reads the labels map.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguageDownloadTask extends AsyncTask<Void,Void,Void>{
	
	private String zipUrl;
	private Context context;
	private String languageFileName;
	private HashMap<String,String> labels;
	private ArrayList<String> labelKeys;
	public LanguageDownloadTask(Context context){
		this.context = context;

		this.zipUrl = "https://storage.googleapis.com/sample_publisher/language_word.zip";
		this.languageFileName = "language_word";
		Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		labels = new HashMap<>();
		labelKeys = new ArrayList<>();
		labelKeys.add("msgInternetErrorAlert");
		// Replaces the empty map created above with the database result for the single requested
		// key.
		labels = UserDatabase.getInstance(context).getStringValues(labelKeys);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (AppHelper.isNetworkAvailable(context)) {		
			try {				
				// The two true flags are passed straight through to AppHelper; the zip is saved
				// under languageFileName.
				AppHelper.enqueueImageDownload(context, zipUrl,	languageFileName, true, true);				
			} catch (Exception ex) {
				// download failures are ignored
			}
		} else {
            AppHelper.showShortToast(context, labels.get("msgInternetErrorAlert"));

		}
		return null;
	}

}
