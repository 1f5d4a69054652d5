/*
 * Runs the home screen's startup work and its exit and update prompts. When navigation is set up
 * it stores the preferences, an editor and this instance in static fields, loads UI labels, may
 * start a missing audio download, queues pending contribution uploads, and forwards
 * word-of-the-day or notification extras to WordDialog. A back press opens AppExitActivity for a
 * result that either finishes the activity or hides the overlay views again. checkImageVersion
 * reads an image version from Firestore, records whether it is newer than the stored one, and then
 * calls showUpdateIfNeeded, whose dialog combines that image flag with the audio language names
 * held in SplashActivity.languageNames.
 */
package com.seltavik.ld.lang.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.UpdateLanguageAdapter;
import com.seltavik.ld.lang.callback.BooleanCallback;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Contribution;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the static BooleanCallback in setupNavigation, so other classes can reach
 * the current home instance through the callback field.
 */
public class HomeActivity extends ActionBarWithNavigationActivity implements BooleanCallback {
    /**
     * Static so the anonymous listeners and other instances share it; it is assigned in
     * setupNavigation, so every method here that reads it needs that call to have run first.
     */
    protected static SharedPreferences prefs4;
    public static BooleanCallback callback;
    public static Context appContext;
    /**
     * Filled by uploadPendingData with the contributions that the user database reports as
     * submitted.
     */
    private ArrayList<Contribution> pendingLanguages;
    /**
     * One editor shared by every method and listener here; exitApp and uploadPendingData replace
     * it with a fresh one from prefs4.
     */
    private SharedPreferences.Editor editor2;
    /**
     * Taken once in setupNavigation and reused as the value stored under dateLastSend and
     * sp_date_last_lauch_audio_version.
     */
    private long lastSendTime;
    private boolean fromWordOfTheDay;
    private boolean fromNotification;
    private long currentDate;
    /**
     * UI labels keyed by names such as lblUpdate or msgWordOfTheDay; exitApp clears the map.
     */
    private HashMap<String, String> labels5;

    public HomeActivity() {
    }

    /**
     * Passes enforceMenuClose straight to the parent constructor.
     */
    public HomeActivity(boolean enforceMenuClose) {
        super(enforceMenuClose);
    }

    @Override
    public void setupNavigation() {
        // The parent's navigation setup runs before any of the static fields below are assigned.
        super.setupNavigation();
        appContext = this;
        // Every flag this class reads or writes lives in this one private preferences file.
        prefs4 = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        this.editor2 = prefs4.edit();
        callback = this;
        this.currentDate = AppHelper.getTodayMillis();
        // Only once a language has been chosen are the shared language strings rebuilt from the
        // user database.
        if (prefs4.getBoolean("to_check_language_selected", false)) {
            ActionBarHomeActivity.languageStrings = new HashMap<>();
            ActionBarHomeActivity.languageStrings = UserDatabase.getInstance(this.currentActivity).getStringValues((ArrayList) null);
        }
        this.labels5 = loadLanguageStrings();
        // Online data is refreshed only while a network is available.
        if (AppHelper.isNetworkAvailable(this)) {
            refreshOnlineData();
        }
        showAppRaterIfNeeded();
        // Captured before uploadPendingData, which saves it as the last send time.
        this.lastSendTime = System.currentTimeMillis();
        // Logs the same instant both as raw milliseconds and as a yyyy-MM-dd date.
        System.out.println("Date :- " + this.lastSendTime + " : " + new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(this.lastSendTime)));
        // Starts an audio download only when no download or extraction is running, the network is
        // up, a language has been chosen and the STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD flag is
        // unset.
        if (!AppHelper.isDownloadActive(this) && !AppHelper.isExtracting(this) && AppHelper.isNetworkAvailable(this) && prefs4.getBoolean("to_check_language_selected", false) && !prefs4.getBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false)) {
            downloadUninstalledAudio();
            this.editor2.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false).apply();
        }
        // Checks the network on its own, so it may still run when the download above was skipped.
        uploadPendingData();
        getInterstitialAd();
        this.fromWordOfTheDay = getIntent().getBooleanExtra("fromWod", false);
        this.fromNotification = getIntent().getBooleanExtra("fromGcm", false);
        // Clearing fromWod on the activity's own intent first means a later read of the same
        // intent gets false, so the dialog is not reopened from it.
        if (this.fromWordOfTheDay && !prefs4.getBoolean("word_of_the_day_dialog_showed", false)) {
            getIntent().putExtra("fromWod", false);
            Intent in4 = new Intent(this, (Class<?>) WordDialog.class);
            in4.putExtra("categoryName", this.labels5.get("msgWordOfTheDay"));
            in4.putExtra("wordName", getIntent().getStringExtra("wordName"));
            // A missing wordId extra is forwarded as 0.
            in4.putExtra("wordId", getIntent().getIntExtra("wordId", 0));
            in4.putExtra("fromWod", true);
            startActivity(in4);
        }
        if (this.fromNotification) {
            getIntent().putExtra("fromGcm", false);
            // A notification only opens the dialog when it carries a nonzero gcm_entity_id, which
            // is passed on as the wordId.
            if (getIntent().getIntExtra("gcm_entity_id", 0) != 0) {
                Intent wordOfTheDayIntent = new Intent(this, (Class<?>) WordDialog.class);
                wordOfTheDayIntent.putExtra("categoryName", this.labels5.get("msgWordOfTheDay"));
                wordOfTheDayIntent.putExtra("wordId", getIntent().getIntExtra("gcm_entity_id", 0));
                wordOfTheDayIntent.putExtra("fromGcm", true);
                startActivity(wordOfTheDayIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 8388611 is the start gravity of the navigation drawer
        if (drawerLayout.isDrawerOpen(8388611)) {
            drawerLayout.closeDrawers();
            return;
        }
        // Either static overlay may be null, so each is shown only if it exists.
        if (HomeTabActivity.transparentView != null) {
            HomeTabActivity.transparentView.setVisibility(View.VISIBLE);
        }
        if (HomePhoneActivity.transparentView != null) {
            HomePhoneActivity.transparentView.setVisibility(View.VISIBLE);
        }
        // The request code 810 is the one onActivityResult matches; the overlays stay visible
        // until that result arrives.
        Intent in = new Intent().setClass(this, AppExitActivity.class);
        startActivityForResult(in, 810);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code, such as a cancelled exit screen, leaves the overlays
        // visible.
        if (requestCode == 810 && resultCode == RESULT_OK) {
            // A missing intent or an IS_TO_APP_EXIT of false means the user stayed, so the
            // overlays are hidden again.
            if (data != null && data.getBooleanExtra("IS_TO_APP_EXIT", false)) {
                exitApp();
            } else {
                if (HomeTabActivity.transparentView != null) {
                    HomeTabActivity.transparentView.setVisibility(View.GONE);
                }
                if (HomePhoneActivity.transparentView != null) {
                    HomePhoneActivity.transparentView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void exitApp() {
        // Marks the exit in preferences before finishing the activity.
        this.editor2 = prefs4.edit();
        this.editor2.putBoolean("isExit", true);
        this.editor2.apply();
        // IMAGE_UPDATE_LATER is reset only while the image package has not been downloaded.
        if (!prefs4.getBoolean("image_package_downloaded", false)) {
            this.editor2.putBoolean("IMAGE_UPDATE_LATER", false).apply();
        }
        // Guarded because labels5 is set only in setupNavigation.
        if (this.labels5 != null) {
            this.labels5.clear();
        }
        finish();
    }

    /**
     * Starts one ContributionUploadTask per submitted contribution, all with the same user id, and
     * then records lastSendTime; with no network nothing is sent and nothing is recorded.
     */
    private void uploadPendingData() {
        if (AppHelper.isNetworkAvailable(this)) {
            this.pendingLanguages = UserDatabase.getInstance(this).getSubmittedContributions();
            // Falls back to a fixed default id when no contributor id is stored.
            String userId = prefs4.getString("user_id_for_contribute", "abcd");
            for (int i = 0; i < this.pendingLanguages.size(); i++) {
                new ContributionUploadTask(this, this.pendingLanguages.get(i), userId).execute(new Void[0]);
            }
            this.editor2 = prefs4.edit();
            this.editor2.putLong("dateLastSend", this.lastSendTime);
            // commit writes synchronously, unlike the apply calls used elsewhere in this class.
            this.editor2.commit();
        }
    }

    @Override
    public Void onToggle(boolean toggle) {
        // The toggle value is ignored.
        return null;
    }

    @Override
    public Void onReset() {
        // A reset just re-runs the parent's onSetupComplete.
        super.onSetupComplete();
        return null;
    }

    /**
     * Starts DownloadPackageService for the first uninstalled audio package, but only when its
     * name matches the base language or the stored target language after removing spaces and
     * ignoring case; for example "New York" and "newyork" both become a match.
     */
    public void downloadUninstalledAudio() {
        String langName4 = UserDatabase.getInstance(this).getFirstNotInstalledAudio();
        System.out.println("lang name uninstalled audio : " + langName4);
        // A null or empty name means nothing is left to install, so the method does nothing.
        if (langName4 != null && !langName4.equalsIgnoreCase("")) {
            System.out.println("lang name audio :" + langName4.replaceAll(" ", "") + " - " + (AppHelper.baseLanguageName != null ? AppHelper.baseLanguageName.replaceAll(" ", "") : "") + " - " + prefs4.getString("target_language_name", "").replaceAll(" ", ""));
            // A null AppHelper.baseLanguageName is compared as an empty string, which never equals the
            // non-empty name checked above.
            if (langName4.replaceAll(" ", "").equalsIgnoreCase(AppHelper.baseLanguageName != null ? AppHelper.baseLanguageName.replaceAll(" ", "") : "") || langName4.replaceAll(" ", "").equalsIgnoreCase(prefs4.getString("target_language_name", "").replaceAll(" ", ""))) {
                // Checked again here so no second download starts while one is active or
                // extracting.
                if (!AppHelper.isDownloadActive(this) && !AppHelper.isExtracting(this) && AppHelper.isNetworkAvailable(this)) {
                    Intent in4 = new Intent(this, (Class<?>) DownloadPackageService.class);
                    in4.putExtra("productId", langName4);
                    in4.putExtra("isPackageOrAudio", false);
                    in4.putExtra("isUpdateOrOriginal", false);
                    startService(in4);
                }
            }
        }
    }

    public void checkImageVersion() {
        // holder so the listener can store the fetched version
        final long[] version = new long[1];
        // The Firestore read happens only for a signed-in user; otherwise the dialog is decided
        // from the stored flags and the audio timestamp is reset to 0.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            ArrayList arrayList = new ArrayList();
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference documentReference = db.collection("data_version").document("image");
            documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(Task<DocumentSnapshot> task) {
                    // If the read fails, version stays 0, which is never greater than a stored
                    // version of 0 or more, so the else branch runs.
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        // Firestore returns whole numbers as Long, hence the cast before unboxing.
                        version[0] = ((Long) document.getData().get("version")).longValue();
                        System.out.println("image version" + ((Long) document.getData().get("version")).longValue());
                    }
                    // For example, a fetched version 5 against a stored 3 sets the update flag and
                    // stores 5, while a fetched 3 against a stored 3 only records lastSendTime.
                    if (version[0] > HomeActivity.prefs4.getLong("current_image_version", 0L)) {
                        HomeActivity.this.editor2.putBoolean("is_image_update_available", true);
                        HomeActivity.this.editor2.putLong("current_image_version", version[0]);
                        HomeActivity.this.editor2.apply();
                    } else {
                        HomeActivity.this.editor2.putLong("sp_date_last_lauch_audio_version", HomeActivity.this.lastSendTime);
                        HomeActivity.this.editor2.apply();
                    }
                    // Runs inside the callback, after the flag has been written, so the dialog
                    // sees the new value.
                    HomeActivity.this.showUpdateIfNeeded();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
            // Returning skips the signed-out path below.
            return;
        }
        showUpdateIfNeeded();
        this.editor2.putLong("sp_date_last_lauch_audio_version", 0L);
        this.editor2.apply();
    }

    public void showUpdateIfNeeded() {
        // The dialog appears when an image update is flagged or at least one audio language is
        // waiting in SplashActivity.languageNames.
        if (prefs4.getBoolean("is_image_update_available", false) || (SplashActivity.languageNames != null && SplashActivity.languageNames.size() > 0)) {
            showUpdateDialog();
        }
    }

    /**
     * Builds a non-cancelable dialog that lists pending audio languages and an image update row,
     * then applies the user's choice when OK or Later is pressed.
     */
    public void showUpdateDialog() {
        ArrayList<LanguageItem> languages = new ArrayList<>();
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog_layout);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialog_msg = (TextView) dialog.findViewById(R.id.dialog_msg);
        TextView tv_audio_update = (TextView) dialog.findViewById(R.id.tv_audio_update);
        TextView tv_image_update = (TextView) dialog.findViewById(R.id.tv_image_update);
        ListView list_update_audio_lang = (ListView) dialog.findViewById(R.id.list_update_audio_lang);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        final CheckBox checkbox_image_update = (CheckBox) dialog.findViewById(R.id.checkbox_image_update);
        Button btn_later = (Button) dialog.findViewById(R.id.btn_later);
        RelativeLayout ll_image_update = (RelativeLayout) dialog.findViewById(R.id.ll_image_update);
        dialog_title.setText(this.labels5.get("lblAvailableUpdate"));
        dialog_msg.setText(this.labels5.get("lblImage"));
        tv_audio_update.setText(this.labels5.get("lblAudio"));
        tv_image_update.setText(this.labels5.get("lblDownloadImages"));
        btn_ok.setText(this.labels5.get("lblUpdate"));
        btn_later.setText(this.labels5.get("lblLater"));
        if (SplashActivity.languageNames != null && SplashActivity.languageNames.size() > 0) {
            for (int i = 0; i < SplashActivity.languageNames.size(); i++) {
                // Each pending name is looked up in the language database using the stored base
                // language name.
                LanguageItem item2 = LanguageDatabase.getInstance(appContext).getLanguageItemByName(SplashActivity.languageNames.get(i), prefs4.getString("base_language_name", ""));
                System.out.println("lang name : " + item2.getName());
                // Every language starts selected, so on OK only the ones the user unchecked are
                // dropped.
                item2.setSelected(Boolean.valueOf(true));
                languages.add(item2);
            }
            UpdateLanguageAdapter adapter = new UpdateLanguageAdapter(this, languages);
            list_update_audio_lang.setAdapter(adapter);
        } else {
            // With no pending audio languages, the audio header and list are hidden.
            tv_audio_update.setVisibility(View.GONE);
            list_update_audio_lang.setVisibility(View.GONE);
        }
        if (prefs4.getBoolean("is_image_update_available", false)) {
            ll_image_update.setVisibility(View.VISIBLE);
            checkbox_image_update.setChecked(true);
        } else {
            ll_image_update.setVisibility(View.GONE);
            // The message holds the lblImage text, so it is hidden along with the image row when
            // no image update is flagged.
            dialog_msg.setVisibility(View.GONE);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag first means the branches below already treat the image update
                // as declined.
                if (!checkbox_image_update.isChecked()) {
                    HomeActivity.this.editor2.putBoolean("is_image_update_available", false).apply();
                }
                // Updates start only when no download or extraction runs and a network exists;
                // with no network a toast is shown instead, and in every case the dialog is
                // closed.
                if (!AppHelper.isDownloadActive(HomeActivity.this) && !AppHelper.isExtracting(HomeActivity.this) && AppHelper.isNetworkAvailable(HomeActivity.this)) {
                    // toChangeAudioPackage is a one-shot flag, cleared before the audio rows are
                    // marked deleted.
                    if (HomeActivity.prefs4.getBoolean("toChangeAudioPackage", false)) {
                        HomeActivity.this.editor2.putBoolean("toChangeAudioPackage", false).apply();
                        UserDatabase.getInstance(HomeActivity.this).markAudioDeleted("");
                    }
                    if (SplashActivity.languageNames != null && SplashActivity.languageNames.size() > 0) {
                        // drop the languages the user unchecked from the pending audio updates
                        for (int i = 0; i < languages.size(); i++) {
                            if (!languages.get(i).isSelected()) {
                                System.out.println("remove language name : " + languages.get(i).getName());
                                for (int j = 0; j < SplashActivity.languageNames.size(); j++) {
                                    System.out.println("remove language name : " + languages.get(i).getName() + " " + SplashActivity.languageNames.get(j));
                                    // The comparison uses the key-type name looked up by the
                                    // item's id, not the display name shown in the list.
                                    String langName = LanguageDatabase.getInstance(HomeActivity.this).getKeyTypeName(languages.get(i).getId());
                                    System.out.println("remove language name : " + langName + " " + SplashActivity.languageNames.get(j));
                                    if (SplashActivity.languageNames.get(j).equalsIgnoreCase(langName)) {
                                        SplashActivity.languageNames.remove(j);
                                    }
                                }
                            }
                        }
                        // The remaining languages are marked not installed and updated in the user
                        // database, but only the first name is handed to the download service.
                        if (SplashActivity.languageNames != null && SplashActivity.languageNames.size() > 0) {
                            UserDatabase.getInstance(HomeActivity.this).markAudioNotInstalled(SplashActivity.languageNames);
                            UserDatabase.getInstance(HomeActivity.this).insertEmptyAudioRow();
                            UserDatabase.getInstance(HomeActivity.this).markAudioUpdated(SplashActivity.languageNames);
                            UserDatabase.getInstance(HomeActivity.this).logUpdatedAudio();
                            HomeActivity.this.editor2.putBoolean("download_audio_update", true).apply();
                            Intent dpIntent = new Intent(HomeActivity.this, (Class<?>) DownloadPackageService.class);
                            dpIntent.putExtra("productId", SplashActivity.languageNames.get(0));
                            dpIntent.putExtra("isPackageOrAudio", false);
                            dpIntent.putExtra("isUpdateOrOriginal", false);
                            HomeActivity.this.startService(dpIntent);
                        }
                        // Emptying and nulling the shared list keeps showUpdateIfNeeded from
                        // offering these audio updates again.
                        SplashActivity.languageNames.clear();
                        SplashActivity.languageNames = null;
                        // In the audio branch an image flag that is still set only causes
                        // lastSendTime to be recorded.
                        if (HomeActivity.prefs4.getBoolean("is_image_update_available", false)) {
                            HomeActivity.this.editor2.putLong("sp_date_last_lauch_audio_version", HomeActivity.this.lastSendTime);
                            HomeActivity.this.editor2.apply();
                        }
                    } else if (HomeActivity.prefs4.getBoolean("is_image_update_available", false)) {
                        HomeActivity.this.editor2.putBoolean("is_image_update_available", false).apply();
                        Intent dpIntent2 = new Intent(HomeActivity.this, (Class<?>) DownloadPackageService.class);
                        dpIntent2.putExtra("isImage", true);
                        HomeActivity.this.startService(dpIntent2);
                        HomeActivity.this.editor2.putLong("sp_date_last_lauch_audio_version", HomeActivity.this.lastSendTime);
                        HomeActivity.this.editor2.apply();
                    }
                } else if (!AppHelper.isNetworkAvailable(HomeActivity.this)) {
                    // Uses the label text and a duration argument of 1 for the no-network toast.
                    AppHelper.showStyledToastWithDuration(HomeActivity.this, HomeActivity.this.labels5.get("msgInternetErrorAlert"), 1);
                }
                // Runs whichever branch was taken above, just before the dialog closes.
                HomeActivity.this.editor2.putBoolean("STOP_CALL_DOWNLOADAUDIOPACKAGE_METHOD", false).apply();
                dialog.dismiss();
            }
        });
        btn_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later marks the pending languages as installed in the user database and leaves
                // SplashActivity.languageNames as it is.
                UserDatabase.getInstance(HomeActivity.this).markAudioInstalled(SplashActivity.languageNames);
                dialog.dismiss();
                // Declining an image update sets IMAGE_UPDATE_LATER and zeroes the audio
                // timestamp.
                if (HomeActivity.prefs4.getBoolean("is_image_update_available", false)) {
                    HomeActivity.this.editor2.putBoolean("IMAGE_UPDATE_LATER", true);
                    HomeActivity.this.editor2.putLong("sp_date_last_lauch_audio_version", 0L);
                    HomeActivity.this.editor2.apply();
                }
            }
        });
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the rate dialog only when dontShowAgain is false and inapp_purchase is set, and clears
     * inapp_purchase so the check runs once per flag.
     */
    private void showAppRaterIfNeeded() {
        Long currentTime = AppHelper.getTodayMillis();
        Long stopDate = Long.valueOf(prefs4.getLong("day_to_stop_time", 0L));
        if (!prefs4.getBoolean("dontShowAgain", false) && prefs4.getBoolean("inapp_purchase", false)) {
            this.editor2.putBoolean("inapp_purchase", false).apply();
            // With no stored stop date the default 0 is always reached, so the dialog shows
            // whenever the flags allow it.
            if (currentTime.longValue() >= stopDate.longValue()) {
                this.editor2.putBoolean("show_appriater", true);
                this.editor2.apply();
                AppHelper.showRateDialog(this, 1);
            }
        }
    }
}
