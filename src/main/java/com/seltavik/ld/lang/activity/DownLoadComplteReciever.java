/*
 * Handles download-complete broadcasts for the single download whose id is stored under
 * "downloadId" in the shared preferences. When that download succeeded, it saves the file's
 * absolute local path and starts PackageExtractTask on it.
 */
package com.seltavik.ld.lang.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.seltavik.ld.lang.utils.PackageExtractTask;

import java.io.File;

public class DownLoadComplteReciever extends BroadcastReceiver {
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		if (intent.getAction().equalsIgnoreCase(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			DownloadManager downloadManager = (DownloadManager) context.
					getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// Without a stored id, 0 is used as the filter, so only a download with id 0 could
			// match.
			query.setFilterById(prefs.getLong("downloadId", 0));
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {

				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (DownloadManager.STATUS_SUCCESSFUL == status) {
					// The local URI from DownloadManager is reduced to its path and then made
					// absolute before it is stored.
					Uri imageUri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
					editor = prefs.edit();
					editor.putString("downloadedFilePath", new File(imageUri.getPath()).getAbsolutePath());
					// commit writes synchronously, so the path read back on the next line is the
					// one just saved.
					editor.commit();
					new PackageExtractTask(context, prefs.getString("downloadedFilePath", "")).execute();
				}

			}
		}
	}
}
