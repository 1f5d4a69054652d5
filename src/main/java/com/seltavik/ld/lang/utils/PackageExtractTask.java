/*
 * Unpacks a downloaded zip on a background thread, then on the UI thread records the result and
 * decides what to download next. Shared preferences carry most of the state between steps:
 * isImage, isPackageOrAudio and isUpdateOrOriginal pick the branch, isExtracting is set in
 * onPreExecute and cleared when the work ends, and extraction_fail_counter counts consecutive
 * failures across task runs. doInBackground calls unzip, which sets extractionFailed.
 * onPostExecute reads that flag to pick a toast, update UserDatabase and delete the zip, and it
 * may start the next download task. When it starts none, a pending image update is handed to
 * DownloadPackageService.
 */
package com.seltavik.ld.lang.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.activity.MorePackagesActivity;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.PackageStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PackageExtractTask extends AsyncTask<Void, Void, Void> {

    /**
     * Chosen once in the constructor and used twice: as the unzip target in doInBackground and as
     * the base of the metadata path in writeMetadata, so both see the same folder.
     */
    private String extractDir;
    /**
     * Written on the background thread by unzip or by the catch in doInBackground, and read in
     * onPostExecute; AsyncTask makes those writes visible there without extra locking.
     */
    private boolean extractionFailed;
    private HashMap<String, String> labels;
    private ArrayList<String> labelKeys;
    private Context context;
    private String languageName = "";
    private String dbName, itemId;
    private LanguagePackDownloadTask2 downloadTask;
    /**
     * Loaded from extraction_fail_counter at the start of onPostExecute and written back at its
     * end, so it counts consecutive failed runs across separate task instances, not attempts
     * within one run.
     */
    private int failCount = 0;
    private int maxRetries = 3;
    private final SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private String extractionPath;
    private ArrayList<Language> productList;
    private String zipPath;

    public PackageExtractTask(Context context, String zipPath) {
        super();
        extractionFailed = false;
        this.context = context;

        // TurboPlayController2 opens the same preference file and reads extractionPath from it,
        // which is why audio unpacked to extractionPath + "voice/" is where the player finds its
        // clips.
        prefs = this.context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        extractionPath = prefs.getString("extractionPath", "");
        labels = new HashMap<>();
        labelKeys = new ArrayList<>();
        labelKeys.add("msgInternetErrorAlert");
        labelKeys.add("lblExtractingIMages");
        labelKeys.add("lblExtracting");
        labelKeys.add("lblExtractionOfImageFailed");
        labelKeys.add("lblExtractionIMageCompletes");
        labelKeys.add("lblExtractionLangFailed");
        labelKeys.add("lblExtractionLangRetry");
        labelKeys.add("lblExtractionCompletes");

        // Fetches the localized text for every key in one lookup. Each toast below checks its
        // entry for null and falls back to built-in English text; the msgInternetErrorAlert entry
        // is passed to showMessageAlert as it comes.
        labels = UserDatabase.getInstance(this.context).getStringValues(labelKeys);

        // Package zips unpack into mainDBextractionPath, where LanguageDatabase opens them. Audio
        // zips go into extractionPath + "voice/", the folder the player reads from.
        if (prefs.getBoolean("isPackageOrAudio", false)) {
            extractDir = prefs.getString("mainDBextractionPath", "");
        } else {
            extractDir = prefs.getString("extractionPath", "")
                    + "voice/";
        }

        this.zipPath = zipPath;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // isExtracting is written with commit, which stores it synchronously, so the flag is
        // already saved before doInBackground starts. If showing the toast throws, the catch
        // writes the flag back to false.
        if (prefs.getBoolean("isImage", false)) {
            try {
                editor = prefs.edit();
                editor.putBoolean("isExtracting", true);
                editor.commit();

                if (labels.get("lblExtractingIMages") != null) {
                    AppHelper.showStyledToastWithDuration(this.context,
                            labels.get("lblExtractingIMages"), Toast.LENGTH_LONG);
                } else {
                    AppHelper.showStyledToastWithDuration(this.context, "Extracting Images",
                            Toast.LENGTH_LONG);
                }

            } catch (Exception e) {
                e.printStackTrace();
                editor = prefs.edit();
                editor.putBoolean("isExtracting", false);
                editor.commit();
            }
        } else {
            try {
                editor = prefs.edit();
                editor.putBoolean("isExtracting", true);
                editor.commit();
                // In the label, every "@" is replaced by the title-cased downloadingItemName, so
                // the toast names the item being unpacked; without a label an English sentence is
                // built from the same name.
                if (labels.get("lblExtracting") != null) {
                    AppHelper.showStyledToastWithDuration(this.context, labels.get(
                                    "lblExtracting").replaceAll("@",
                                    AppHelper.toTitleCase(prefs.getString(
                                            "downloadingItemName",
                                            "")).toString()), Toast.LENGTH_LONG);
                } else {
                    AppHelper.showStyledToastWithDuration(this.context, "Extracting " + AppHelper.toTitleCase(prefs
                                                    .getString(
                                                            "downloadingItemName",
                                                            "")).toString() + ".",
                            Toast.LENGTH_LONG);

                }

            } catch (Exception e) {
                e.printStackTrace();
                editor = prefs.edit();
                editor.putBoolean("isExtracting", false);
                editor.commit();
            }
        }

    }

    @Override
    protected Void doInBackground(Void... params) {
        // Both branches do the same work. unzip handles failures inside its own try, so this catch
        // sees only what escapes it, such as a zip that cannot be opened or a failing close in
        // unzip's finally block.
        if (prefs.getBoolean("isImage", false)) {

            try {

                unzip(extractDir, zipPath);

            } catch (Exception e1) {
                e1.printStackTrace();
                extractionFailed = true;
                editor = prefs.edit();
                editor.putBoolean("isExtracting", false);
                editor.commit();
            }
        } else {

            try {

                unzip(extractDir, zipPath);
            } catch (Exception e1) {
                e1.printStackTrace();
                extractionFailed = true;
                editor = prefs.edit();
                editor.putBoolean("isExtracting", false);
                editor.commit();
            }
        }
        return null;
    }

    /**
     * The metadata file sits at extractDir + dbName + "/metadata.xml".
     */
    private void writeMetadata(String dbName, String aid) {
        // Its only caller is the package branch of onPostExecute, which passes the
        // downloadingItemDbName and downloadingItemId values; the isUpdateOrOriginal flag is
        // handed on unchanged.
        AppHelper.parseManifestAndSave(extractDir + dbName + "/metadata.xml", context,
                aid, prefs.getBoolean("isUpdateOrOriginal", false));
    }





    @Override
    protected void onPostExecute(Void result) {

        // The count comes from preferences because an AsyncTask instance runs only once, so each
        // download gets a new task and a field value would start at zero every time.
        failCount = prefs.getInt("extraction_fail_counter", 0);

        boolean isPackageDownloading = false;
        if (prefs.getBoolean("isImage", false)) {

            // Image branch: isImage is cleared so a later task reads it as false unless it is set
            // again, complete is set only on success, and the zip is deleted whether or not
            // extraction worked. No download task is started here, so isPackageDownloading stays
            // false.
            editor = prefs.edit();
            editor.putBoolean("isExtracting", false);
            editor.putBoolean("isImage", false);

            String message = null;

            if (extractionFailed) {
                message = labels.get("lblExtractionOfImageFailed") != null ? labels
                        .get("lblExtractionOfImageFailed") :
                        "Extraction of Image failed. Try again!";
                failCount++;
            } else {
                editor.putBoolean("complete", true);
                message = labels.get("lblExtractionIMageCompletes") != null ? labels
                        .get("lblExtractionIMageCompletes") :
                        "Extraction of Images completes";
                failCount = 0;

            }
            editor.apply();

            AppHelper.showStyledToastWithDuration(this.context, message,
                    Toast.LENGTH_LONG);

            File file = new File(zipPath);
            if (file.exists()) {
                file.delete();
            }

        } else {

            editor = prefs.edit();
            editor.putBoolean("isExtracting", false);
            editor.commit();

            String message = null;

            if (extractionFailed) {

                // Worked example with maxRetries 3: a stored counter of 1 plus this failure gives
                // 2, below the limit, so the "Downloading again" message is chosen; a stored 2
                // gives 3, so the "Retry again" message is chosen instead and no
                // LanguagePackDownloadTask2 retry is started below.
                failCount++;

                if (failCount < maxRetries) {
                    message = labels.get("lblExtractionLangFailed") != null ? labels
                            .get("lblExtractionLangFailed").replace("@",
                                    AppHelper.toTitleCase(prefs.getString(
                                            "downloadingItemName", "")).toString())
                            : "Extraction of "
                            + AppHelper.toTitleCase(prefs.getString(
                            "downloadingItemName", "")).toString()
                            + " failed. Downloading again!";

                } else {

                    message = labels.get("lblExtractionLangRetry") != null ? labels
                            .get("lblExtractionLangRetry").replace("@",
                                    AppHelper.toTitleCase(prefs.getString(
                                            "downloadingItemName", "")).toString())
                            : "Extraction of "
                            + AppHelper.toTitleCase(prefs.getString(
                            "downloadingItemName", "")).toString()
                            + " failed. Retry again!";

                }

            } else {

                // Success clears the count, so the next failure starts again from 1.
                failCount = 0;
                message = labels.get("lblExtractionCompletes") != null ? labels
                        .get("lblExtractionCompletes").replace("@",
                                AppHelper.toTitleCase(prefs.getString(
                                        "downloadingItemName", "")).toString())
                        : "Extraction of "
                        + AppHelper.toTitleCase(prefs.getString(
                        "downloadingItemName", "")).toString()
                        + " completes.";

            }

            AppHelper.showStyledToastWithDuration(this.context, message,
                    Toast.LENGTH_LONG);

            // dbName and itemId are read here for both branches below: the package branch passes
            // them to writeMetadata and LanguageDatabase, the audio branch to the UserDatabase
            // updates.
            dbName = prefs.getString("downloadingItemDbName", "");
            itemId = prefs.getString("downloadingItemId", "");

            // Package branch. The metadata is parsed from the unpacked folder first. For a new
            // install the package's language list is stored and one matching audio download may
            // follow; for an update the next updatable item is fetched instead.
            if (prefs.getBoolean("isPackageOrAudio", false)) {

                writeMetadata(dbName, itemId);

                if (!prefs
                        .getBoolean(
                                "isUpdateOrOriginal",
                                false)) {

                    // Both listeners are static and null-checked, since either activity may not
                    // have set one; each gets onReset before the package database is read.
                    if (HomeActivity.callback != null) {
                        HomeActivity.callback.onReset();
                    }

                    if (MorePackagesActivity.activeListener != null) {
                        MorePackagesActivity.activeListener.onReset();
                    }

                    // The languages listed in the new package database are stored as audio
                    // packages before getFirstNotInstalledAudio is queried, so that query runs
                    // against the updated list.
                    productList = LanguageDatabase
                            .getLanguagesFromDb(this.context, dbName);

                    UserDatabase db = UserDatabase.getInstance(context);
                    db.insertAudioPackages(productList);

                    if (AppHelper.isNetworkAvailable(this.context)
                            && failCount < maxRetries) {
                        String item = UserDatabase.getInstance(context).getFirstNotInstalledAudio();

                            // A null or empty name means nothing is left to fetch. Otherwise names
                            // are compared with all spaces removed and case ignored, so "Haitian
                            // Creole" matches "haitiancreole"; a name that matches neither
                            // base_language_name nor target_language_name starts no download.
                            if (item == null || item.equalsIgnoreCase("")) {
                                isPackageDownloading = false;
                            } else if (item.replaceAll(" ", "").equalsIgnoreCase(
                                        prefs.getString("base_language_name", "")
                                                .replaceAll(" ", ""))
                                        || item
                                        .replaceAll(" ", "")
                                        .equalsIgnoreCase(
                                                prefs.getString(
                                                        "target_language_name", "")
                                                        .replaceAll(" ", ""))) {

                                    downloadTask = new LanguagePackDownloadTask2(
                                            this.context, item, false);
                                    downloadTask.execute();
                                    isPackageDownloading = true;

                            }


                    } else {
                        AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), this.context);
                        isPackageDownloading = false;
                    }

                } else {

                    // Update path: an item that is already installed is refreshed with
                    // PackageDownloadTask whatever failCount is; only the
                    // LanguagePackDownloadTask2 path stops once failCount reaches maxRetries. A
                    // null item starts nothing.
                    if (AppHelper.isNetworkAvailable(this.context)) {
                        DownloadItem downloadItem = UserDatabase.getInstance(context).getUpdatablePackage();
                        if (downloadItem != null) {

                            if (downloadItem.isInstalled()) {
                                new PackageDownloadTask(this.context,
                                        downloadItem.getProductId(),
                                        downloadItem.getName(),
                                        true).execute();
                                isPackageDownloading = true;
                            } else {
                                if (failCount < maxRetries) {
                                    downloadTask = new LanguagePackDownloadTask2(
                                            this.context, downloadItem.getName(), true);
                                    downloadTask.execute();
                                    isPackageDownloading = true;
                                } else {
                                    isPackageDownloading = false;
                                }

                            }

                        }

                    } else {
                        AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), this.context);
                        isPackageDownloading = false;
                    }

                }

            } else {
                // Audio branch. On a new install the package entry is added only if extraction
                // worked; on an update the package identified by itemId is marked with false
                // whether or not it worked. The audio itself is marked installed only on success.
                if (!prefs
                        .getBoolean(
                                "isUpdateOrOriginal",
                                false)) {
                    if (!extractionFailed) {
                        UserDatabase db = UserDatabase.getInstance(context);
                        db.insertPackageIfAbsent(dbName);
                    }
                } else {
                    UserDatabase db = UserDatabase.getInstance(context);
                    db.markPackageInstalledLatest(itemId, false);
                }

                if (!extractionFailed) {
                   UserDatabase db= UserDatabase.getInstance(context);
                    db.markAudioInstalledByName(dbName);
                }


                if (!prefs
                        .getBoolean(
                                "isUpdateOrOriginal",
                                false)) {
                    if (AppHelper.isNetworkAvailable(this.context)) {

                        // With download_audio_update off, the next missing audio for the base or
                        // target language is fetched. With it on, the list of updated audio is
                        // walked instead: the finished item is cleared on success, the next is
                        // taken from getUpdatedLanguage, and the flag is switched off once that
                        // returns nothing.
                        if (!prefs
                                .getBoolean(
                                        "download_audio_update",
                                        false)) {
                            languageName = UserDatabase.getInstance(context)
                                    .getFirstNotInstalledAudio();

                                if (languageName == null
                                        || languageName.equalsIgnoreCase("")) {
                                    isPackageDownloading = false;
                                } else if (languageName
                                        .replaceAll(" ", "")
                                        .equalsIgnoreCase(
                                                prefs.getString(
                                                        "base_language_name",
                                                        "")
                                                        .replaceAll(" ", ""))
                                        || languageName
                                        .replaceAll(" ", "")
                                        .equalsIgnoreCase(
                                                prefs.getString(
                                                        "target_language_name",
                                                        "")
                                                        .replaceAll(" ", ""))) {

                                    // After a failure the language's stored version is set to
                                    // "0.0" before the retry starts; the store is loaded, changed
                                    // and committed in that order around the one change.
                                    if (extractionFailed) {
                                        PackageStore packageStore = new PackageStore(
                                                context);
                                        packageStore.load(context);
                                        packageStore.updateVersion(
                                                languageName.toLowerCase(),
                                                "0.0");
                                        packageStore.commit(context);
                                    }

                                    if (failCount < maxRetries) {
                                        downloadTask = new LanguagePackDownloadTask2(
                                                this.context,
                                                languageName,
                                                prefs.getBoolean(
                                                        "isUpdateOrOriginal",
                                                        false));
                                        downloadTask.execute();
                                        isPackageDownloading = true;
                                    } else {
                                        isPackageDownloading = false;
                                    }

                                }
                        } else {
                            if (!extractionFailed) {
                                System.out.println("productDbName :" + dbName);
                                UserDatabase db = UserDatabase
                                        .getInstance(context);
                                db.clearAudioUpdated(dbName);
                            }

                            UserDatabase db = UserDatabase
                                    .getInstance(context);
                            db.logUpdatedAudio();

                            languageName = UserDatabase.getInstance(context)
                                    .getUpdatedLanguage();

                            if (languageName == null
                                    || languageName.equalsIgnoreCase("")) {
                                isPackageDownloading = false;
                                // This reuses the editor opened for isExtracting above; apply
                                // stores the flag in the background.
                                editor.putBoolean(
                                        "download_audio_update",
                                        false).apply();
                            } else {

                                if (extractionFailed) {
                                    PackageStore packageStore = new PackageStore(
                                            context);
                                    packageStore.load(context);
                                    packageStore.updateVersion(
                                            languageName.toLowerCase(), "0.0");
                                    packageStore.commit(context);
                                }

                                if (failCount < maxRetries) {
                                    downloadTask = new LanguagePackDownloadTask2(
                                            this.context, languageName, prefs
                                            .getBoolean(
                                                    "isUpdateOrOriginal",
                                                    false));
                                    downloadTask.execute();
                                    isPackageDownloading = true;
                                } else {
                                    isPackageDownloading = false;
                                }
                            }
                        }

                    } else {

                        AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), this.context);
                        isPackageDownloading = false;

                    }

                } else {

                    if (AppHelper.isNetworkAvailable(this.context)) {
                        DownloadItem downloadItem = UserDatabase.getInstance(context).getUpdatablePackage();
                        if (downloadItem != null) {

                            // Items of type "package" go to PackageDownloadTask with no failCount
                            // check; any other type goes to LanguagePackDownloadTask2 only while
                            // failCount is below maxRetries.
                            if ("package".equals(downloadItem.getType())) {
                                new PackageDownloadTask(this.context,
                                        downloadItem.getProductId(),
                                        downloadItem.getName(),
                                        true).execute();
                                isPackageDownloading = true;
                            } else {
                                if (failCount >= maxRetries) {
                                    isPackageDownloading = false;
                                } else {
                                    downloadTask = new LanguagePackDownloadTask2(
                                            this.context,
                                            downloadItem.getName(),
                                            prefs.getBoolean(
                                                    "isUpdateOrOriginal", false));
                                    downloadTask.execute();
                                    isPackageDownloading = true;
                                }

                            }
                        }

                    } else {
                        AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), this.context);
                        isPackageDownloading = false;
                    }

                }

            }

            // unzip may already have removed the zip after a failure; deleteZip checks that the
            // file exists first, so a second delete is skipped.
            deleteZip(zipPath);

        }

        editor = prefs.edit();
        // The counter goes back to 0 once it reaches maxRetries, so after three consecutive
        // failures the next run starts counting afresh; below the limit the new value is kept.
        if (failCount < maxRetries) {
            editor.putInt("extraction_fail_counter", failCount).apply();
        } else {
            editor.putInt("extraction_fail_counter", 0).apply();
        }

        // A pending image update is started only when this run started no other download, so image
        // packages follow language and audio downloads. The flag is cleared first, and
        // DownloadPackageService is started with isImage only if image_package_downloaded is
        // false.
        if (!isPackageDownloading) {
            if (prefs.getBoolean("is_image_update_available", false)) {
                editor.putBoolean("is_image_update_available", false).apply();

                if (!prefs.getBoolean("image_package_downloaded", false)) {
                    Intent mServiceIntent = new Intent(context, DownloadPackageService.class);
                    mServiceIntent.putExtra("isImage", true);
                    context.startService(mServiceIntent);
                }
            }
        }

    }





    /**
     * Writes each entry under _location, creating parent folders as needed. An archive with no
     * entries, or any error, sets extractionFailed and deletes the
     * zip.
     */
    private void unzip(String _location, String pathzipFile) throws IOException {

        // Entries are copied in chunks of up to 1024 bytes.
        int size;
        byte[] buffer = new byte[1024];

        // The stream is opened before the try, so a missing or unreadable zip throws out of unzip
        // to the catch in doInBackground rather than to the catch below.
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(pathzipFile)));
        try {
            ZipEntry ze = null;
            ze = zin.getNextEntry();

            // An archive whose first entry is null has nothing to unpack; it is treated as a
            // failure and the zip is deleted, without throwing.
            if (ze == null) {
                extractionFailed = true;
                deleteZip(pathzipFile);
                System.out.println("ze is null;");
            } else {
                while (ze != null) {

                    String path = _location;
                    String unzipFile = ze.getName();
                    File unzippedFile = new File(path + File.separator
                            + unzipFile);
                    // Each entry's resolved path must stay under the target folder, so an entry
                    // named like "../x" throws here; the catch below then marks the run failed,
                    // but files written from earlier entries remain on disk.
                    if (!isInsideDirectory(new File(path + File.separator), unzippedFile)) {
                        throw new IOException("Zip entry outside extraction directory: "
                                + unzipFile);
                    }
                    if (ze.isDirectory()) {
                        unzippedFile.mkdirs();
                        ze = zin.getNextEntry();
                        continue;
                    }
                    String directoryPath;
                    directoryPath = unzippedFile.getParent();
                    File directory = new File(directoryPath);
                    // Parent folders are created for every file, since an archive may list a file
                    // without a separate entry for its folder.
                    directory.mkdirs();
                    FileOutputStream out = new FileOutputStream(unzippedFile);

                    try {

                        // A read error in one entry is logged, the partly written file is removed
                        // and the error is passed on, so extraction is marked as failed.
                        while ((size = zin.read(buffer)) > 0) {
                            out.write(buffer, 0, size);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Zip extract error in file: "
                                + unzipFile);
                        out.close();
                        unzippedFile.delete();
                        throw e;
                    } finally {
                        out.close();
                    }

                    ze = zin.getNextEntry();
                }
            }
            zin.closeEntry();
            zin.close();
        } catch (Exception e1) {
            e1.printStackTrace();

            System.out.println("ZipFile:- " + "exception");
            extractionFailed = true;
            deleteZip(pathzipFile);

        } finally {
            zin.close();
        }
    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The separator added to
     * the base stops a sibling with a longer name from matching: with base /data/voice,
     * /data/voice2/a.mp3 does not start with /data/voice/ and is rejected. An entry that resolves
     * to the base folder itself is rejected too.
     */
    private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Does nothing for a null path or a file that is already gone.
     */
    private void deleteZip(String path) {
        File zipFile;
        if (path != null) {
            zipFile = new File(path);
            if (zipFile.exists()) {
                System.out.println("Deleting ZipFile:-" + zipFile);
                zipFile.delete();
            }
        }
    }

}
