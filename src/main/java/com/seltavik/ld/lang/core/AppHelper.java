/*
 * Static helpers shared by the app's screens: network checks, enabling and fading views, localized
 * toasts and alerts, download bookkeeping, a rate prompt, HMAC and AES helpers, and a Firestore
 * sync of cross-promoted apps. State lives in public static fields and in one SharedPreferences
 * file whose name every method here repeats. The download methods write downloadId and item keys
 * there, and isDownloadActive and isExtracting read state back, so new work is started only when
 * neither reports a download or extraction in progress. Localized labels are fetched by key from
 * UserDatabase.getStringValues or ActionBarHomeActivity.loadLanguageStrings. Several methods reach
 * HomeActivity.appContext directly, so it must be set before they run.
 */
package com.seltavik.ld.lang.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.CustomTypefaceSpan;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.HomeActivity;
import com.seltavik.ld.lang.activity.SplashActivity;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.CrossAppUsed;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.callback.ActionCallbacks;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * NewApi lint warnings are suppressed for the whole class; some calls, such as setAlpha and
 * NotificationChannel, carry their own SDK_INT checks.
 */
@SuppressLint("NewApi")
public class AppHelper {
    /**
     * Start-up mode; startSplashIfNotInitialized treats the default 0 as a process that has not
     * been through the splash screen and sends the user there.
     */
    public static int appMode;
    public static boolean downloadActive = false;
    public static boolean extractionFlag = false;
    public static String britishEnglishName = "british english";
    public static String americanEnglishName = "American English";
    public static int screenWidthUnused = 0;
    /**
     * Cleared by startLanguageDownload on both of its paths, whether or not it shows its dialog.
     */
    public static boolean downloadAllowed;
    /**
     * Database path passed to LanguageDatabase.getActiveLanguages by getLanguageValueByName; it
     * stays null until other code assigns it.
     */
    public static String dbPath = null;
    /**
     * Read by both styled toast methods to choose the toast typeface.
     */
    public static int languageId;
    public static String lastDownloadUrl;
    public static int syncedAppCount = 0;
    // Base and target language of the app, loaded by LanguageDatabase.loadDefaultLanguage and
    // loadTargetLanguage; the base name (lower case) is also the column name of its texts.
    public static String baseLanguageName;
    public static int baseLanguageId;
    public static String targetLanguageName;
    public static int targetLanguageId;
    public static boolean checkTtfForBase = false;
    public static boolean checkTtfForTarget = false;
    /** The language last picked at start-up (target or base). */
    public static String selectedLanguageName;
    /**
     * The app's default base and target language, which the base switch and the target list treat
     * as free. Nothing in the tree sets them, so they match no language.
     */
    public static String defaultBaseLanguage;
    public static String defaultLanguageName;
    public static boolean turboPlayActive = false;
    public static boolean audioBlocked = false;
    public static String audioNotFoundMessage = "Audio not found";
    public static String fileNotFoundMessage = "File not found";

    /**
     * Called by every screen before its start-up check; the state itself (screenWidthUnused = 1)
     * is set by SplashActivity, so a process started without the splash keeps 0.
     */
    public static void initialize() {
    }

    /**
     * True only when the active network is connected and is of the wifi type; a null active
     * network gives false, and a wifi link that is up but not the active network does not count.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Same test as isWifiConnected but for the mobile type, so while wifi is the active network
     * this returns false even if mobile data is also up.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Any connected active network counts, whatever its type.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns the same connected state as isNetworkAvailable; when offline and show_msg is true it
     * also shows a vertically centred long toast, which a posted runnable cancels after 1000 ms so
     * it lasts about a second.
     */
    public static Boolean checkNetwork(Context context, Boolean show_msg, String alert_msg) {
        Boolean status = false;
        HashMap<String, String> list_string = ActionBarHomeActivity.loadLanguageStrings();
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            status = networkInfo != null && networkInfo.isConnected();
            if (!status && show_msg) {
                final Toast internetAlerttoast;
                // A non-blank custom alert wins; otherwise the localized msgInternetErrorAlert
                // text is used, and if the string map is null no toast is shown at all.
                if (null != alert_msg && !alert_msg.trim().equals("")) {
                    internetAlerttoast = Toast.makeText(context, alert_msg, Toast.LENGTH_LONG);
                    internetAlerttoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetAlerttoast.show();
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one, such as the main thread; otherwise the constructor
                    // throws and the catch below prints it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            internetAlerttoast.cancel();
                        }
                    }, 1000);
                } else if (list_string != null) {
                    internetAlerttoast = Toast.makeText(context, list_string.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    internetAlerttoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    internetAlerttoast.show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            internetAlerttoast.cancel();
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }



    /**
     * Upper-cases the first character and lower-cases the rest, so "hELLO" gives "Hello". An empty
     * string makes substring throw; the exception is printed and the input comes back unchanged,
     * as null does.
     */
    public static String capitalize(String data) {
        if (data != null) {
            try {
                data = data.substring(0, 1).toUpperCase()
                        + data.substring(1).toLowerCase(Locale.US);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Recurses depth-first so every nested ViewGroup and every leaf view is disabled; only the
     * enabled flag changes, alpha is left alone.
     */
    public static void disableViews(ViewGroup layout) {
        layout.setEnabled(false);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableViews((ViewGroup) child);
            } else {
                child.setEnabled(false);
            }
        }
    }

    /**
     * Mirror of disableViews: sets every view in the tree enabled and leaves alpha as it is.
     */
    public static void enableViews(ViewGroup layout) {
        layout.setEnabled(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableViews((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }
    }

    /**
     * Restores alpha to 1 only on the top layout; nested groups go through enableViews, which does
     * not touch alpha, and direct leaf children are only enabled. setAlpha exists from API 11,
     * hence the version check.
     */
    public static void enableViewsWithAlpha(ViewGroup layout) {
        layout.setEnabled(true);
        if (Build.VERSION.SDK_INT >= 11) {
            layout.setAlpha(1);
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableViews((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }
    }

    /**
     * Fades the view from opaque to transparent over 400 ms, then marks it INVISIBLE in
     * onAnimationEnd; without that step the view would jump back to full opacity when the
     * animation ends, since no fill-after is set. INVISIBLE keeps the view's layout space, unlike
     * GONE.
     */
    public static void fadeOut(final View view) {
        AlphaAnimation animation1 = new AlphaAnimation(1.f, 0.f);
        animation1.setStartTime(5000);
        animation1.setDuration(400);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(animation1);
    }

    /**
     * The reverse of fadeOut: makes the view VISIBLE and fades it from transparent to opaque over
     * 400 ms.
     */
    public static void fadeIn(final View view) {
        AlphaAnimation animation1 = new AlphaAnimation(0.f, 1.f);
        animation1.setDuration(400);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation1);
    }

    /**
     * Disables the tree except the one leaf view given, compared by identity, and dims each
     * disabled leaf to half alpha on API 11 and up. The exception applies only to a non-group
     * view: if view is a ViewGroup it is recursed into and disabled like the rest. Nested groups
     * are disabled but not dimmed.
     */
    public static void disableViewsExcept(ViewGroup layout, View view) {
        layout.setEnabled(false);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableViewsExcept((ViewGroup) child, view);
            } else if (child != view) {
                child.setEnabled(false);
                if (Build.VERSION.SDK_INT >= 11) {
                    child.setAlpha(.5f);
                }
            }
        }
    }

    /**
     * Wraps the whole message in a CustomTypefaceSpan so the toast text draws in a
     * language-specific font; message must be non-null because its length bounds the span.
     */
    public static void showStyledToast(Context context, String message) {
        Typeface tf = Typeface.DEFAULT;
        // languageId 45 and 37 each load the font asset whose path is held in the named string
        // resource, loading it from assets on every call; any other id keeps Typeface.DEFAULT.
        if (languageId == 45) {
            tf = Typeface.createFromAsset(context.getAssets(), context
                    .getString(R.string.TTF_Punjabi));
        } else if (languageId == 37) {
            tf = Typeface.createFromAsset(context.getAssets(), context
                    .getString(R.string.TTF_Oriya));
        }

        SpannableString ss1 = new SpannableString(message);
        ss1.setSpan(new CustomTypefaceSpan("", tf), 0, message.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        Toast.makeText(context, ss1, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same font choice as showStyledToast, but a null or empty message shows nothing, the toast is
     * centred vertically, and duration goes straight to Toast.makeText, which expects LENGTH_SHORT
     * or LENGTH_LONG.
     */
    public static void showStyledToastWithDuration(Context context, String message, int duration) {
        if(message!=null && !message.equalsIgnoreCase("")){
            Typeface tf = Typeface.DEFAULT;
            if (languageId == 45) {
                tf = Typeface.createFromAsset(context.getAssets(), context
                        .getString(R.string.TTF_Punjabi));
            } else if (languageId == 37) {
                tf = Typeface.createFromAsset(context.getAssets(), context
                        .getString(R.string.TTF_Oriya));
            }

            SpannableString ss1 = new SpannableString(message);
            ss1.setSpan(new CustomTypefaceSpan("", tf), 0, message.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            Toast toast=Toast.makeText(context, ss1, duration);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            System.out.println("toast show");
        }

    }

    /**
     * Reverse of disableViewsExcept: enables the tree and restores full alpha on each leaf except
     * the given one, which keeps whatever enabled state and alpha it had.
     */
    public static void enableViewsExcept(ViewGroup layout, View view) {
        layout.setEnabled(true);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                enableViewsExcept((ViewGroup) child, view);
            } else if (child != view) {
                child.setEnabled(true);
                if (Build.VERSION.SDK_INT >= 11) {
                    child.setAlpha(1f);
                }
            }
        }
    }

    /**
     * Shows a cancelable one-button alert for a string resource id; the button label is the
     * localized lblOkAlert text from UserDatabase, and pressing it only dismisses the dialog.
     */
    public static void showMessageAlert(int message_id, Context context) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("lblOkAlert");
        HashMap<String, String> list_string = UserDatabase.getInstance(context).getStringValues(myKeys);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        builder.setMessage(message_id);
        builder.setPositiveButton(list_string.get("lblOkAlert"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same as the resource-id version but takes the message text directly.
     */
    public static void showMessageAlert(String message, Context context) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("lblOkAlert");
        HashMap<String, String> list_string = UserDatabase.getInstance(context).getStringValues(myKeys);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        builder.setMessage(message);
        builder.setPositiveButton(list_string.get("lblOkAlert"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Not cancelable, so back or an outside touch cannot close it; the only way out is the OK
     * button, which dismisses the dialog and then finishes the activity.
     */
    public static void showMessageAlertFinish(int message_id, final Activity activity) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("lblOkAlert");
        HashMap<String, String> list_string = UserDatabase.getInstance(activity).getStringValues(myKeys);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        builder.setMessage(message_id);
        builder.setPositiveButton(list_string.get("lblOkAlert"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Text-message twin of the method above, with the same finish-on-OK behaviour.
     */
    public static void showMessageAlertFinish(String message, final Activity activity) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("lblOkAlert");
        HashMap<String, String> list_string = UserDatabase.getInstance(activity).getStringValues(myKeys);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);

        builder.setMessage(message);
        builder.setPositiveButton(list_string.get("lblOkAlert"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Unlike capitalize, only the first character changes, so "hELLO" gives "HELLO". An empty
     * string and null come back as given.
     */
    public static String capitalizeFirstLetter(String original) {
        if (original != null) {
            if (original.length() == 0)
                return original;
            return original.substring(0, 1).toUpperCase() + original.substring(1);
        } else
            return null;
    }

    /**
     * Each run of letters becomes capitalized and the rest lower-case; other characters are
     * copied unchanged. Example: "hELLO wORLD-x" becomes "Hello World-X".
     */
    public static CharSequence toTitleCase(String original) {

        Pattern pattern = Pattern.compile("(\\p{L})(\\p{L}*)", Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(original);

        StringBuffer resultString = new StringBuffer();

        while (matcher.find()) {
            // The replacement text is built only from letters matched by \p{L}, so it never holds
            // the '$' or '\' that appendReplacement would read as group references.
            matcher.appendReplacement(resultString, matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
        }

        // Copies whatever follows the last run of letters, such as the "!" in "hi!".
        matcher.appendTail(resultString);

        return resultString.toString();

    }


    /**
     * Offers to fetch a language's audio: it picks which language, asks the user in a dialog, and
     * on OK starts DownloadPackageService. If a download or extraction is already running it only
     * shows a long msgStopMultipleDownloading toast instead.
     */
    public static void startLanguageDownload(final Context context, final String language) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("msgStopMultipleDownloading");
        myKeys.add("msgInternetErrorAlert");
        myKeys.add("lblOkAlert");
        myKeys.add("msgAudioMissing");
        myKeys.add("lblCancelAlert");
        myKeys.add("lblAudioUpdateMsg");
        final HashMap<String, String> list_string = UserDatabase.getInstance(context).getStringValues(myKeys);
        final SharedPreferences settings = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        if (!AppHelper.isDownloadActive(context) && !AppHelper.isExtracting(context)) {
            // The language falls back in order: the argument, the first audio UserDatabase reports
            // as not installed, then the target_language_name preference; each step runs only when
            // the previous one gave null or an empty string, and the final value may still be
            // null.
            String missingLanguage = language;
            if (missingLanguage == null || missingLanguage.equalsIgnoreCase("")) {
                missingLanguage = UserDatabase.getInstance(context).getFirstNotInstalledAudio();
            }
            if (missingLanguage == null || missingLanguage.equalsIgnoreCase("")) {
                missingLanguage = settings.getString("target_language_name", null);
            }
            final String finalMissingLanguage = missingLanguage;
            System.out.println("Missing language to download:" + finalMissingLanguage);
            AppHelper.downloadAllowed = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            // A language whose audio was deleted gets the update text; any other language gets the
            // missing-audio text.
            if (UserDatabase.getInstance(context).isAudioDeleted(missingLanguage)) {
                builder.setMessage(list_string.get("lblAudioUpdateMsg"));
            } else {
                builder.setMessage(list_string.get("msgAudioMissing"));
            }
            builder
                    .setPositiveButton(list_string.get("lblOkAlert"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Network and busy state are checked again because they can change
                            // while the dialog is open; if a download or extraction started
                            // meanwhile, pressing OK does nothing.
                            if (AppHelper.isNetworkAvailable(context)) {
                                if (!AppHelper.isDownloadActive(context) && !AppHelper.isExtracting(context)) {
                                    // Resets the stored package version to "0.0" under the
                                    // lower-cased name through PackageStore's load, update and
                                    // commit sequence; with a null or empty name the reset is
                                    // skipped but the service is still started.
                                    if (finalMissingLanguage != null && !finalMissingLanguage.equalsIgnoreCase("")) {
                                        PackageStore packageStore = new PackageStore(context);
                                        packageStore.load(context);
                                        packageStore.updateVersion(finalMissingLanguage.toLowerCase(), "0.0");
                                        packageStore.commit(context);
                                    }
                                    Intent intent = new Intent(context, DownloadPackageService.class);
                                    intent.putExtra("productId", finalMissingLanguage);
                                    // The language name goes out as productId with
                                    // isPackageOrAudio set to false.
                                    intent.putExtra("isPackageOrAudio", false);
                                    context.startService(intent);
                                }
                            } else {
                                AppHelper.showMessageAlert(list_string.get("msgInternetErrorAlert"), context);
                            }
                        }
                    });
            builder.setNegativeButton(list_string.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            downloadAllowed = false;
            AppHelper.showStyledToastWithDuration(context, list_string.get("msgStopMultipleDownloading"), Toast.LENGTH_LONG);
        }
    }
    public static void showShortToast(Context con,String msg){
        Toast.makeText(con,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Short toast centred on both axes, with no font styling.
     */
    public static void showCenteredToast(Context context,String msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Reads a flat download manifest into one DownloadItem: each start tag named name, bundleId,
     * version or type sets that field from its text, so a repeated tag leaves its last value.
     * After the document ends the item is saved with savePackage unless isImage is set, and in
     * both cases dbName is marked installed with the parsed version.
     */
    public static void parseManifestAndSave(String manifestFilePath, Context context, String dbName, boolean isImage) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            FileInputStream fin = new FileInputStream(manifestFilePath);
            // With namespace processing off, getName returns tag names exactly as written, prefix
            // included.
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(new InputStreamReader(fin));
            int eventType = xmlPullParser.getEventType();
            DownloadItem downloadItem = new DownloadItem();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = xmlPullParser.getName();
                    if(tagName.equals("name")) {
                        // nextText reads the element's text and leaves the parser on its end tag;
                        // the next() at the bottom of the loop then moves past it.
                        String dlname = xmlPullParser.nextText();

                        downloadItem.setName(dlname);
                    } else if(tagName.equals("bundleId")){
                        String dlId= xmlPullParser.nextText();
                        downloadItem.setProductId(dlId);
                    } else if(tagName.equals("version")){
                        String dlVersion = xmlPullParser.nextText();
                        downloadItem.setVersion(dlVersion);
                    } else if(tagName.equals("type")){
                        String dlType = xmlPullParser.nextText();
                        downloadItem.setType(dlType);
                    }
                }
                eventType = xmlPullParser.next();
            }
            if(!isImage) {
                UserDatabase.getInstance(context).savePackage(downloadItem);
            }
            UserDatabase.getInstance(context).markPackageInstalled(dbName, downloadItem.getVersion(), true);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs a default handler that prints the throwable and then hands it to whatever handler
     * was set before, so the platform's usual crash handling still runs. Each call wraps the
     * current handler again, so calling it twice prints each crash twice.
     */
    public static void installUncaughtHandler() {
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                System.out.println("uncaught exception handler");
                e.printStackTrace();
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * While appMode is still 0, SplashActivity is started with NEW_TASK and CLEAR_TOP, which
     * clears activities above an existing splash instance; the calling activity is not finished
     * here, so callers decide whether to stop.
     */
    public static void startSplashIfNotInitialized(Activity activity) {
        if (appMode == 0) {
            Intent i = new Intent().setClass(activity, SplashActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }

    /**
     * Queues the audio zip with the system DownloadManager and records what is downloading in
     * preferences; while a download or extraction is active it returns without queuing and without
     * showing any message.
     */
    public static void enqueueAudioDownload(Context context, String packageDownloadUrl, String dbName, String itemId, boolean isPackageOrAudio, boolean isUpdateOrOriginal,String itemName) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("msgStopMultipleDownloading");
        myKeys.add("lblDownloadingAudioRequestDescription");
        HashMap<String, String> list_string = UserDatabase.getInstance(context).getStringValues(myKeys);
        if (!isDownloadActive(context) && !isExtracting(context)) {
            try {
                System.out.println("packageDownloadUrl : " + packageDownloadUrl+" "+itemName);
                SharedPreferences settings = context.getSharedPreferences(
                        "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(packageDownloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);
                // Each '@' in the localized description is replaced by the capitalized item name:
                // a template "Downloading @ audio" with itemName "haitian" becomes "Downloading
                // Haitian audio". A missing description key makes this throw, and the catch below
                // then leaves nothing queued.
                request.setDescription(list_string.get("lblDownloadingAudioRequestDescription").replace("@",capitalize(itemName)));
                request.setTitle("Learn Haitian Creole");
                // Saved at the root of the app's external files directory as dbName plus ".zip",
                // tying the file to the same dbName stored below.
                request.setDestinationInExternalFilesDir(context, null, dbName + ".zip");
                // enqueue returns the id that isDownloadActive later looks up under downloadId.
                long downloadReference = mgr.enqueue(request);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("downloadId", downloadReference);
                editor.putString("downloadingItemDbName", dbName);
                editor.putString("downloadingItemId", itemId);
                editor.putString("downloadingItemName", itemName);
                editor.putBoolean("isPackageOrAudio", isPackageOrAudio);
                editor.putBoolean("isUpdateOrOriginal", isUpdateOrOriginal);
                // commit writes synchronously, so the id is on disk before this method returns and
                // an immediate isDownloadActive call sees it.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Image counterpart of enqueueAudioDownload: it uses a fixed English description, stores only
     * downloadId, downloadingItemDbName and isImage, and when busy shows the
     * msgStopMultipleDownloading toast.
     */
    public static void enqueueImageDownload(Context context, String packageDownloadUrl, String dbName, boolean isImage, boolean unused) {
        ArrayList<String> myKeys = new ArrayList<>();
        myKeys.add("msgStopMultipleDownloading");
        HashMap<String, String> list_string = UserDatabase.getInstance(context).getStringValues(myKeys);
        if (!isDownloadActive(context) && !isExtracting(context)) {
            try {
                String description = "Downloading Images";
                System.out.println("packageDownloadUrl : " + packageDownloadUrl);
                SharedPreferences settings = context.getSharedPreferences(
                        "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
                DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(packageDownloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);
                request.setDescription(description);
                request.setTitle("Learn Haitian Creole");
                request.setDestinationInExternalFilesDir(context, null, dbName + ".zip");
                long downloadReference = mgr.enqueue(request);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("downloadId", downloadReference);
                editor.putString("downloadingItemDbName", dbName);
                // Item id, name and package flags stored by an earlier audio download are left in
                // place beside these keys.
                editor.putBoolean("isImage", isImage);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AppHelper.showStyledToastWithDuration(context, list_string.get("msgStopMultipleDownloading"), Toast.LENGTH_LONG);
        }
    }

    /**
     * Looks up the stored downloadId in DownloadManager and reports true only for a paused,
     * pending or running row. A finished or failed download, an id with no row, or any exception
     * give false; with no id stored the query uses 0.
     */
    public static boolean isDownloadActive(Context context) {
        boolean isDownloadActive = false;
        SharedPreferences settings = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        try {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            long downloadKey = settings.getLong("downloadId", 0);
            downloadQuery.setFilterById(downloadKey);
            Cursor c = downloadManager.query(downloadQuery);
            try {
                // moveToFirst is false when the id matches no row, which leaves the result false.
                if (c.moveToFirst()) {
                    int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_PAUSED == c.getInt(status)
                            || DownloadManager.STATUS_PENDING == c.getInt(status)
                            || DownloadManager.STATUS_RUNNING == c.getInt(status)) {
                        isDownloadActive = true;
                    }
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownloadActive;
    }

    /**
     * Only reads the isExtracting preference, defaulting to false; nothing in this class writes
     * it.
     */
    public static boolean isExtracting(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        boolean isExtracting = settings.getBoolean("isExtracting", false);
        return isExtracting;
    }

    /**
     * Posts a notification carrying extMsg. On API 26 and up a channel is created first; creating
     * one again with an existing id adds no new channel. notificationCounter is the notification
     * id, so reusing a value replaces the earlier notification while a new value adds another.
     */
    public static void showDailyNotification(Context context, String extMsg, int notificationCounter) {
        // The pending intent wraps an empty Intent with request code 0.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        String notificationChannelId = "Language local notification";
        String notificationChannelName = "Learn Haitian Creole Daily Notification";
        String notificationChannelDescription = "Word of the day to make you indulge in the language!";
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel =
                    new NotificationChannel(notificationChannelId, notificationChannelName, importance);
            channel.setDescription(notificationChannelDescription);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(context, R.color.bg_action_bar));
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The title is a fixed string and the text is extMsg; the large icon is decoded from the
        // launcher mipmap on every call.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, notificationChannelId)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setContentIntent(pIntent).setContentTitle("Learn Haitian Creole")
                        .setContentText(extMsg);
        notificationManager.notify(notificationCounter, mBuilder.build());
    }

    /**
     * API 21 and up gets a separate drawable for the small icon; older versions reuse the launcher
     * icon.
     */
    public static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= 21) {
            return R.drawable.android_l_logo;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * Shows the rate prompt only when the localized strings are loaded and the show_appriater
     * preference is true; otherwise it returns with nothing shown. HomeActivity.appContext must be
     * set, since the preferences and the store link both go through it.
     */
    public static void showRateDialog(final Activity activity, int type) {
        HashMap<String, String> list_string = ActionBarHomeActivity.loadLanguageStrings();
        if (list_string != null) {
            System.out.println(":-App rate called");
            long startTimeMillis = System.currentTimeMillis();
            SharedPreferences settings = HomeActivity.appContext.getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_app_rate);
            TextView rateMsg = (TextView) dialog.findViewById(R.id.rateMsg);
            TextView rateTitle = (TextView) dialog.findViewById(R.id.rateTitle);
            rateTitle.setText(list_string.get("lblRateTitle"));
            String msg = "";
            Button btnLater = (Button) dialog.findViewById(R.id.btnLater);

            // type 1, 2 or 3 picks the in-app, general or contribute message; any other value
            // leaves the message empty.
            if (settings.getBoolean("show_appriater", false)) {
                if (type == 1) {
                    msg = list_string.get("msgAppiraterInApp");
                } else if (type == 2) {
                    msg = list_string.get("msgAppiRaterGeneral");
                } else if (type == 3) {
                    msg = list_string.get("msgAppiraterContribute");
                }
                rateMsg.setText(msg);
                // Strips '@' from the app name, then collapses " SMART " to a single space, so "A@
                // SMART B" becomes "A B". The else branch reloads the same value, so a name
                // without '@' is kept as it is.
                String appNameMode = list_string.get("lblAppName");
                if(appNameMode!=null){
                    if(appNameMode.contains("@")){
                        appNameMode = appNameMode.replace("@","");
                    }else{
                        appNameMode = list_string.get("lblAppName");
                    }
                    appNameMode = appNameMode.replace(" SMART ", " ");
                }

                Button btnRate = (Button) dialog.findViewById(R.id.btnRate);
                btnRate.setAllCaps(false);
                btnRate.setText(list_string.get("lblRateTitle") + " " + appNameMode);
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pushes the next prompt 15 days out through setStopTimeDays, which writes
                        // day_to_stop_time with its own editor, then records after_rated and opens
                        // the store page.
                        setStopTimeDays(15);
                        editor.putBoolean("after_rated", true);
                        Intent rintent = new Intent(Intent.ACTION_VIEW);
                        rintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.haitian"));
                        HomeActivity.appContext.startActivity(rintent);
                        editor.apply();
                        dialog.dismiss();
                    }
                });
                btnLater.setAllCaps(false);
                // After a rating the second button becomes an already-rated choice that sets
                // dontShowAgain; before one it is a reminder that pushes the next prompt one day
                // out. Cancel changes no preference.
                if (settings.getBoolean("after_rated", false)) {
                    btnLater.setText(list_string.get("lblSettingAlreadyRate"));
                    btnLater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editor.putBoolean("dontShowAgain", true);
                            editor.apply();
                            dialog.dismiss();
                        }
                    });
                } else {
                    btnLater.setText(list_string.get("lblAppRateReminder"));
                    btnLater.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStopTimeDays(1);
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
                }
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setAllCaps(false);
                btnCancel.setText(list_string.get("lblCancelAlert"));
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Not cancelable, so only the three buttons can close the dialog.
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * Formats now as a day-only string and parses it back, which drops the time of day: at any
     * hour of a day it returns that day's midnight in the default time zone, as epoch
     * milliseconds. A parse failure returns 0.
     */
    public static long getTodayMillis() {
        Calendar c = Calendar.getInstance();
        Calendar cc = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyy");
        String todayTime = formatter.format(c.getTime());
        String currentTimeInString = formatter.format(cc.getTime());
        long stopMillis = 0l;
        long currMillis = 0l;
        try {
            Date currDate = formatter.parse(currentTimeInString);
            Date todayDate = formatter.parse(todayTime);
            stopMillis = todayDate.getTime();
            currMillis = currDate.getTime();

        } catch (Exception e) {
            System.out.print(e);
        }
        return stopMillis;
    }


    /**
     * Stores in day_to_stop_time the midnight, in the default time zone, that begins the day
     * timeDays days from today; called at any hour with 15, it stores the start of the fifteenth
     * day ahead. The format and parse round trip is what drops the time of day; apply writes
     * asynchronously, and HomeActivity.appContext must be set.
     */
    public static void setStopTimeDays(int timeDays) {
        SharedPreferences settings = HomeActivity.appContext.getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Calendar c = Calendar.getInstance();
        Calendar cc = Calendar.getInstance();
        cc.add(Calendar.DATE, timeDays);
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        String todayTime = formatter.format(c.getTime());
        String currentTimeInString = formatter.format(cc.getTime());
        long stopMillis = 0;
        long currMillis = 0;
        try {
            Date currDate = formatter.parse(currentTimeInString);
            Date todayDate = formatter.parse(todayTime);
            stopMillis = todayDate.getTime();
            currMillis = currDate.getTime();
            editor.putLong("day_to_stop_time", currMillis);
            editor.apply();
            System.out.print("" + stopMillis + currMillis);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Computes HMAC-SHA256 of data, with key's UTF-8 bytes as the secret and data's bytes in the
     * platform default charset, and returns it as unwrapped Base64; the 32-byte MAC always encodes
     * to 44 characters ending in one '='. Any failure, such as a null key or data, is printed and
     * null is returned.
     */
    public static String hmacSha256Base64(String data, String key) {
        String hash = null;
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");

            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            byte[] rawhmac = sha256_HMAC.doFinal(data.getBytes());

            return Base64.encodeToString(rawhmac, Base64.NO_WRAP);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return hash;
    }


    /**
     * Base64-decodes text with the DEFAULT flags, which accept line breaks, decrypts it with the
     * key from getAesKey and reads the result as UTF-8. Failures inside the try return null; an
     * exception from getAesKey, which is called before the try, reaches the caller.
     */
    public static String decryptAes(String text) throws Exception {
        Key key = getAesKey();
        try {
            // The bare "AES" name leaves mode and padding to the provider's default, so the data
            // must have been encrypted with the same default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decValue = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(decValue, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the bytes in AesKeys.keyBytes as an AES key spec; Cipher.init in decryptAes rejects a
     * length other than 16, 24 or 32 bytes, which decryptAes reports as null.
     */
    private static Key getAesKey() throws Exception {
        return new SecretKeySpec(AesKeys.keyBytes, "AES");
    }

    // Loads the cross-promotion app list from Firestore and stores each app's localized details locally.
    public static void syncAppList(final int appId, final List<CrossAppUsed> usedCrossApps, final ActionCallbacks actionCallbacks) {
        // onFirstAction runs synchronously on the caller's thread before any work starts;
        // onSecondAction follows once every app detail is handled, and onThirdAction only when
        // reading or merging the mapping document fails. An empty merged list triggers neither of
        // the later two.
        actionCallbacks.onFirstAction();

        final FirebaseFirestore firestore = GlobalApplication.getFirestore();

        // The local cross-app table is cleared on its own background executor while the mapping
        // document is being fetched.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UserDatabase.getInstance(HomeActivity.appContext).clearCrossApps();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The mapping document lists app ids in three arrays, one per promotion kind, plus an
        // interval for each kind.
        String path = "/app_detail/" + appId + "/mapping/app_list";
        firestore.document(path).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(final Task<DocumentSnapshot> task1) {
                try {
                    // getResult throws when the fetch failed, and the catch below turns that into
                    // onThirdAction.
                    DocumentSnapshot firestoreAppListMapping = task1.getResult();
                    CrossApp crossApp = new CrossApp();
                    crossApp.setAppId(appId);
                    // The casts assume each field is an array of strings; a missing array yields
                    // null here and fails later during the merge.
                    final ArrayList<String> app_list_factfile = (ArrayList<String>) firestoreAppListMapping.get("app_list_factfile");
                    final ArrayList<String> app_list_flyer = (ArrayList<String>) firestoreAppListMapping.get("app_list_flyer");
                    final ArrayList<String> app_list_featured = (ArrayList<String>) firestoreAppListMapping.get("app_list_featured");
                    // Firestore numbers arrive as Long, so String.valueOf followed by parseInt
                    // turns 15L into 15. A missing field gives the string "null", parseInt throws,
                    // and the catch below calls onThirdAction.
                    final int a_featured_interval = Integer.parseInt(String.valueOf(firestoreAppListMapping.get("featured_interval")));
                    crossApp.setFeaturedInterval(a_featured_interval);
                    final int a_factfile_interval = Integer.parseInt(String.valueOf(firestoreAppListMapping.get("factfile_interval")));
                    crossApp.setFactfileInterval(a_factfile_interval);
                    final int a_flyer_interval = Integer.parseInt(String.valueOf(firestoreAppListMapping.get("flyer_interval")));
                    crossApp.setFlyerInterval(a_flyer_interval);
                    // Merges the lists in order factfile, featured, flyer, moving any id already
                    // present to where the later list adds it, so each appears once across lists:
                    // factfile [a,b], featured [b,c], flyer [c] give [a,b], then [a,b,c], then
                    // [a,b,c]. A null list makes addAll or removeAll throw, ending in
                    // onThirdAction. Duplicates inside one list are kept.
                    ArrayList<String> apps_mixed = new ArrayList<>();
                    apps_mixed.addAll(app_list_factfile);
                    apps_mixed.removeAll(app_list_featured);
                    apps_mixed.addAll(app_list_featured);
                    apps_mixed.removeAll(app_list_flyer);
                    apps_mixed.addAll(app_list_flyer);
                    if (apps_mixed.size() > 0) {
                        ArrayList<CrossApp> crossApps = new ArrayList<>();
                        ArrayList<Task<DocumentSnapshot>> crossAppTasks = new ArrayList<>();
                        ArrayList<OnCompleteListener> crossAppTaskListeners = new ArrayList<>();
                        // Reset before any detail request is issued, and appCount is fixed from
                        // the merged size, so completion is measured against the number of
                        // requests made.
                        syncedAppCount = 0;
                        final int appCount = apps_mixed.size();
                        for (int i = 0; i < apps_mixed.size(); i++) {
                            // Each app's details come from its English localized document; the
                            // requests run in parallel and may complete in any order.
                            String app_path = "/app_detail/" + apps_mixed.get(i) + "/localized_detail/" + "english".toLowerCase();
                            System.out.println("Sync path:" + app_path);
                            Task<DocumentSnapshot> fsAppDetail = firestore.document(app_path).get();
                            final int finalA_flyer_interval = a_flyer_interval;
                            final ArrayList<String> finalApps_featured = app_list_featured;
                            final OnCompleteListener crossAppDetailTaskListener = new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(Task<DocumentSnapshot> task) {
                                    final Task<DocumentSnapshot> task2 = task;
                                    try {
                                        // Each completed detail gets its own single-thread
                                        // executor, so snapshot parsing and the database insert
                                        // run off the callback thread.
                                        ExecutorService executor = Executors.newSingleThreadExecutor();

                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                DocumentSnapshot localized_detail = task2.getResult();
                                                CrossApp crossAppNew = new CrossApp();
                                                // Every field is read with toString, so a detail
                                                // document missing any of these fields throws here.
                                                String mApp_id = localized_detail.get("app_id").toString();
                                                crossAppNew.setAppId(Integer.parseInt(mApp_id));
                                                crossAppNew.setAppName(localized_detail.get("app_name").toString());
                                                crossAppNew.setAppLogoUrl(localized_detail.get("app_logo_url").toString());
                                                crossAppNew.setFactfileUrl(localized_detail.get("factfile").toString());
                                                crossAppNew.setFeaturedUrl(localized_detail.get("featured").toString());
                                                crossAppNew.setFlyerUrl(localized_detail.get("flyer").toString());
                                                crossAppNew.setAppStoreUrl(localized_detail.get("play_store_url").toString());
                                                crossAppNew.setFlyerInterval(finalA_flyer_interval);
                                                crossAppNew.setFeaturedInterval(a_featured_interval);
                                                crossAppNew.setFactfileInterval(a_factfile_interval);

                                                // An app is flagged featured when its id matches an
                                                // entry of the featured list, compared as strings
                                                // ignoring case.
                                                if (finalApps_featured != null) {
                                                    for (int i = 0; i < finalApps_featured.size(); i++) {
                                                        if (String.valueOf(finalApps_featured.get(i)).equalsIgnoreCase(mApp_id)) {
                                                            crossAppNew.setFeaturedApp(true);
                                                            break;
                                                        }
                                                    }
                                                }
                                                boolean appInUse = false;
                                                if (usedCrossApps != null) {
                                                    try {
                                                        for (int i = 0; i < usedCrossApps.size(); i++) {
                                                            if (usedCrossApps.get(i).getAppId() == crossAppNew.getAppId()) {
                                                                appInUse = true;
                                                                break;
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Apps the caller already uses, matched by numeric
                                                // id in usedCrossApps, keep the factfile and flyer
                                                // flags false; the featured flag above is set
                                                // regardless.
                                                if (!appInUse) {
                                                    if (app_list_factfile != null) {
                                                        for (int i = 0; i < app_list_factfile.size(); i++) {
                                                            if (String.valueOf(app_list_factfile.get(i)).equalsIgnoreCase(mApp_id)) {
                                                                crossAppNew.setFactfileApp(true);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    if (app_list_flyer != null) {
                                                        for (int i = 0; i < app_list_flyer.size(); i++) {
                                                            if (String.valueOf(app_list_flyer.get(i)).equalsIgnoreCase(mApp_id)) {
                                                                crossAppNew.setFlyerApp(true);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                                // syncedAppCount is a shared static bumped from
                                                // several single-thread executors under a lock
                                                // after the insert, and reset to 0 on each sync;
                                                // onSecondAction fires only when it reaches exactly
                                                // appCount, so a detail task that throws before this
                                                // line means onSecondAction is never called.
                                                try {
                                                    // An insert failure is printed and the app is still
                                                    // counted as synced below.
                                                    UserDatabase.getInstance(HomeActivity.appContext).insertCrossApp(crossAppNew);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                boolean allSynced;
                                                synchronized (AppHelper.class) {
                                                    syncedAppCount++;
                                                    allSynced = syncedAppCount == appCount;
                                                }
                                                if (allSynced) {
                                                    // onSecondAction runs on the executor thread of
                                                    // whichever detail finished last, not on the main
                                                    // thread.
                                                    actionCallbacks.onSecondAction();
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            // The listener is attached after the request is created; a task that
                            // has already completed still invokes it.
                            fsAppDetail.addOnCompleteListener(crossAppDetailTaskListener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    actionCallbacks.onThirdAction();
                }
            }
        });
    }

    /**
     * Returns a value from min to max inclusive: min 3 and max 5 call nextInt(3), giving 0 to 2,
     * plus 3, so 3, 4 or 5. max must be at least min, because nextInt rejects a bound of zero or
     * less.
     */
    public static int randomInRange(int min, int max) {
        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /** Doubles single quotes so the value can sit inside a quoted SQL literal. */
    public static String escapeSql(String value) {
        // For example it's becomes it''s.
        return value.replace("'", "''");
    }

    /**
     * Finds the code of the active language whose name equals name once spaces are removed and
     * case is ignored, so "British English" matches "britishenglish". When several match, the last
     * one's code wins; with no match the result is null. name must be non-null, and
     * AppHelper.dbPath and HomeActivity.appContext are handed to LanguageDatabase as they stand.
     */
    public static String getLanguageValueByName(String name){
        String nameofC = null;
        ArrayList<Language> allLanguage= new ArrayList<Language>();
        LanguageDatabase.getInstance(HomeActivity.appContext);
        allLanguage = LanguageDatabase.getActiveLanguages(HomeActivity.appContext, "pkg_iLP_ldprodlangpkg", AppHelper.dbPath);
        for(int i=0;i<allLanguage.size();i++){
            System.out.println("extracting lang name : "+ name +" "+allLanguage.get(i).getName()+" "+allLanguage.get(i).getCode());
            if(allLanguage.get(i).getName().toLowerCase().replace(" ", "").equalsIgnoreCase(name.toLowerCase().replace(" ",""))){
                nameofC = allLanguage.get(i).getCode();
            }
        }
        return nameofC;
    }



}
