/*
 * Looks up a package's download link from the package service and passes it to
 * AppHelper.enqueueAudioDownload. The constructor builds the local package name and loads the
 * internet-error message. downloadPackage sends the device and product IDs, decrypts the reply,
 * takes the link from an item tag and queues the download.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.seltavik.ld.lang.core.AppHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Runs the package-link lookup and download start off the main thread; execute() passes no
 * parameters.
 */
@SuppressWarnings("rawtypes")
public class PackageDownloadTask extends AsyncTask {

	private String downloadLink;
	private Context context;
	private ApiClient httpClient;
	private String localPackageName, packageId;
	private String extraParams;
	private String androidId;
	boolean  isUpdate=false;
	
	private HashMap<String, String> messages;
	private ArrayList<String> messageKeys;

	@Override
	protected Object doInBackground(Object[] params) {
		return downloadPackage();
	}

	public PackageDownloadTask(Context context, String packageId, String extraParams, boolean isUpdate) {
		// The prefix is removed only where it appears, so that prefix followed by "french" gives
		// "pkg_iLP_french". An ID without the prefix keeps its full text.
		this.localPackageName = "pkg_iLP_"
				+ packageId.replace("com.mediaagility.valleyoflanguages.", "");
		this.extraParams = extraParams;
		this.context = context;
		this.packageId = packageId;
		this.isUpdate=isUpdate;
		messages = new HashMap<String, String>();
		messageKeys = new ArrayList<String>();
		messageKeys.add("msgInternetErrorAlert");
		messages = UserDatabase.getInstance(context).getStringValues(
				messageKeys);
	}

	protected Void downloadPackage(Integer... l) {

		if (AppHelper.isNetworkAvailable(context)) {

			androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);

			// The device's ANDROID_ID is sent as UUID, and purchasestatus is always 1.
			String packageDownloadsParams = "&UUID=" + androidId
					+ "&platform=android&productid=" + packageId
					+ "&purchasestatus=1";

			httpClient = new ApiClient();

			// Starts empty; a failed request returns before parsing and before any download is
			// queued.
			String decryptedJsonResponse = "";
			try {

				decryptedJsonResponse = AppHelper.decryptAes(httpClient
						.request("https://api.example/packagedownloads",
								packageDownloadsParams, "API_USER",
								"API_PASSWORD"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (decryptedJsonResponse == null) {
				return null;
			}
			try {
				XmlPullParserFactory pullParserFactory;
				pullParserFactory = XmlPullParserFactory.newInstance();

				XmlPullParser parser = pullParserFactory.newPullParser();
				parser.setFeature(
						XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(new StringReader(decryptedJsonResponse));
				int eventType = parser.getEventType();

				// Walks every event up to the end of the document. Each item start tag overwrites
				// downloadLink, so with several items the last one's text is used, and with none
				// the link stays null.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {

					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("item")) {
							downloadLink = parser.nextText();
						}
						break;
					}
					eventType = parser.next();
				}

			} catch (XmlPullParserException e1) {

				e1.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}

		} else {
			AppHelper.showMessageAlert(messages
					.get("msgInternetErrorAlert"), context);
		}
		// A parse exception is only printed and does not stop this step, so the queue call runs
		// with whatever downloadLink held at that point.
		if (AppHelper.isNetworkAvailable(context)) {
			try {
				AppHelper.enqueueAudioDownload(context, downloadLink,
						localPackageName, packageId, true,  isUpdate,
						this.extraParams);			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			AppHelper.showMessageAlert(messages
					.get("msgInternetErrorAlert"), context);
		}
		
		return null;
	}

}
