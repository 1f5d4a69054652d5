/*
 * Asks the package service for a download token for one language pack. If the token passes its
 * check, it queues the pack download and records the new version. The constructor does all lookups
 * on the calling thread: alert messages, display name, client and secret keys, installed version,
 * and both query strings. doInBackground then runs fetchDownloadKey, which sets token, version and
 * statusOk for downloadPackage to read.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageRegistry;
import com.seltavik.ld.lang.core.PackageStore;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class LanguagePackDownloadTask2 extends AsyncTask {

	private Context context;
	private String languageName, localLangName;
	private PackageStore versionStore;
	private SharedPreferences prefs;
    private String fileName;
	SharedPreferences.Editor editor;
	private String version, downloadParams, downloadUrl, token = "",
			tokenSeparator = "~~";
	private boolean replaceExisting, statusOk;

	private HashMap<String, String> messages;
	private ArrayList<String> messageKeys;
	private String postData, packageName, secretKey, clientKey, localVersion;
	private ArrayList<Language> languagePacks;
    private LanguageInfo langInfo;


	@Override
	protected Object doInBackground(Object[] params) {
		return fetchDownloadKey();
	}

	public LanguagePackDownloadTask2(Context context, String languageName,
									 boolean replaceExisting) {
		this.context = context;
		this.languageName = languageName.toLowerCase();
		this.replaceExisting = replaceExisting;

		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();

		messages = new HashMap<String, String>();
		messageKeys = new ArrayList<String>();
		messageKeys.add("lblOkAlert");
		messageKeys.add("lblAudioUpdateMsg");
		messageKeys.add("lblAppRateReminder");
		messageKeys.add("msgInternetErrorAlert");
		messageKeys.add("msgError");
		messages = UserDatabase.getInstance(context).getStringValues(
				messageKeys);

		Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		languagePacks = new ArrayList<Language>();
		LanguageDatabase iLFDatabase = LanguageDatabase.getInstance(context);
		languagePacks = iLFDatabase
				.getActiveLanguages(context,
						"pkg_iLP_ldprodlangpkg",
						AppHelper.baseLanguageName);
		// Names are compared with spaces removed and case ignored. If several packs match, the
		// last one wins; if none match, localLangName stays null.
		for (int i = 0; i < languagePacks.size(); i++) {
			System.out.println("extracting lang name : " + this.languageName + " "
					+ languagePacks.get(i).getName() + " "
					+ languagePacks.get(i).getDisplayName());
			if (languagePacks.get(i).getName().toLowerCase()
					.replace(" ", "")
					.equalsIgnoreCase(this.languageName.toLowerCase()
							.replace(" ", ""))) {
				localLangName = languagePacks.get(i).getDisplayName();
			}
		}
        // The registry key has its spaces stripped. If there is no entry, langInfo is null, the
        // exception is printed, and clientKey and secretKey stay null.
        langInfo = LanguageRegistry.languages.get(this.languageName.replaceAll(" ",""));
		try {
			clientKey = langInfo.getClientKey();
			secretKey  = langInfo.getSecretKey();
		} catch (Exception e) {
			e.printStackTrace();
		}

		versionStore = new PackageStore(context);
		versionStore.load(context);	
		packageName = "com.seltavik.language.pack."
				+ this.languageName.replaceAll(" ", "");
		localVersion = versionStore.getVersion(this.languageName
					.toLowerCase());
			// A missing or empty stored version is sent as "0.0".
			if (localVersion == null || localVersion.equalsIgnoreCase("")) {
				localVersion = "0.0";
			}

			System.out.println("new url2:-" + this.languageName + " - "
				+ localVersion);

		    postData = 
				"act=getkey" + "&packageId=" + packageName + "&version="
						+ localVersion + "&clientKey="
						+ AppHelper.hmacSha256Base64(clientKey, "secret");
		    // downloadParams ends with "&token=" so that downloadPackage can append the device
		    // value directly.
		    downloadParams = "act=download" + "&packageId=" + packageName
				+ "&token=";
		
	}

	/**
	 * If the request or decryption fails, jsonResponse stays empty, nothing is parsed and statusOk
	 * stays false. It always returns null; its only effects come through downloadPackage.
	 */
	protected Void fetchDownloadKey(Void... params) {
		String jsonResponse = "";
		ApiClient httpClient = new ApiClient();
		try {
		    jsonResponse = AppHelper.decryptAes(httpClient
					.getResponse("https://api.example/packagedownloads?"+postData));
			} catch (Exception e) {
			e.printStackTrace();
		}
			System.out.println("new url2:-" + jsonResponse);

		if (jsonResponse != null && !jsonResponse.equalsIgnoreCase("")) {
			JSONObject jObject = null;
			try {
					jObject = new JSONObject(jsonResponse);
					String responseText = jObject.optString("status");
					// statusOk is set only when the status field equals "false" in any case. The
					// token, version and fileName are copied only then, and optString gives "" for
					// a missing key.
					if (responseText != null
							&& responseText.equalsIgnoreCase("false")) {
						statusOk = true;
						token = jObject.optString("token");
						version = jObject.optString("version");

                        fileName =  jObject.optString("fileName");

					}
				} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (statusOk) {
			downloadPackage();
		}

		return null;
	}

	private void downloadPackage() {
			System.out.println("new url2:-" + languageName + " - "
					+ version);

			String decryptAES = null;
			try {
				decryptAES = AppHelper.decryptAes(token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String accesskeydev = null, secretkeyreq = null, deviceid = null;
			// For a decrypted token "A~~B", B is compared with the secret-key value below, and A
			// is turned into the device value that is appended to the download URL.
			if (decryptAES != null && decryptAES.contains(tokenSeparator)) {
				accesskeydev = decryptAES.split(tokenSeparator)[1].trim();
				secretkeyreq = AppHelper.hmacSha256Base64(secretKey, "secret");
				deviceid = AppHelper.hmacSha256Base64(decryptAES.split(
						tokenSeparator)[0].trim(), "secret");
			}
			// the token is accepted only when its access key matches the language's secret key
			if (accesskeydev != null && secretkeyreq != null
					&& accesskeydev.equalsIgnoreCase(secretkeyreq)) {
				downloadParams = downloadParams + deviceid;
				downloadUrl = "https://api.example/packagedownloads?"
						+ downloadParams;
			}
			// When the token check fails, downloadUrl stays null and no download is started.
			if (downloadUrl == null) {
				return;
			}
			if (AppHelper.isNetworkAvailable(context)) {
				try {
					System.out.println(" localLangName :" + localLangName);
					AppHelper.enqueueAudioDownload(context,
                            this.downloadUrl, languageName, packageName,
							false, this.replaceExisting, this.localLangName);
					// The new version is saved only after the token check passes and the
					// download request has been handed over.
					if (versionStore.isInstalled(languageName.toLowerCase())) {
						versionStore.updateVersion(languageName.toLowerCase(),
								version);
					} else {
						versionStore.updateVersion(languageName.toLowerCase(),
								version);
					}
					// If enqueueAudioDownload throws, both the version update and this commit are
					// skipped.
					versionStore.commit(context);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("exception :- " + e);
				}

			} else {
				// With no network, only the internet-error alert is shown and the stored version
				// is left unchanged.
				AppHelper.showMessageAlert(messages
						.get("msgInternetErrorAlert"), context);
			}

	}

}
