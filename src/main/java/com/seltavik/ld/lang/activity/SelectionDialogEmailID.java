/*
 * Lets the user confirm which account a contribution is made under, or sign in first. onCreate
 * puts the signed-in user's email, or a placeholder, into the email list and shows a dialog;
 * continuing returns the first list entry in the "value" extra with RESULT_OK. The sign-in button
 * starts an email/password sign-in flow. On success, the result handler writes the user's profile
 * and an app entry to Firestore in one batch, updates the navigation drawer's shared views, starts
 * a favourites sync and returns the user's email. A failed or cancelled sign-in shows the dialog
 * again, and any dismissal of the dialog finishes the activity.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CollectionItem;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.utils.FavouriteSyncTask;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity lets the user choose the account to contribute with, or sign in.
 */

public class SelectionDialogEmailID extends Activity {

    private TextView titleView, nameView;
    private ArrayList<String> emails;
    private HashMap<String, String> strings;
    /**
     * Filled from emails.get(0) in showEmailDialog and returned as the result when the user
     * continues.
     */
    private String selectedEmail = "";
    private FirebaseAuth auth;
    private FirebaseUser currentUser;
    private Dialog dialog;
    private Button skipButton, signInButton;
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Taken from ActionBarHomeActivity.currentActivity at creation; the favourites sync runs with
     * this activity rather than with the dialog.
     */
    private Activity hostActivity;
    private int attemptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        AppHelper.initialize();
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(SelectionDialogEmailID.this);
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        hostActivity = ActionBarHomeActivity.currentActivity;
        auth = FirebaseAuth.getInstance();
        currentUser = auth.getCurrentUser();
        emails = new ArrayList<>();

        // When no user is signed in, a placeholder entry keeps the list non-empty, so the dialog
        // still opens and shows the anonymous label.
        if (currentUser != null) {
            emails.add(currentUser.getEmail());
            showEmailDialog();
        } else {
            emails.add("abcd"); //This is dummy value
            showEmailDialog();
        }
    }

    /**
     * Builds a new dialog on each call and binds its labels. The sign-in button is hidden when a
     * user is already signed in, and the name line shows the email only in that case.
     */
    private void showEmailDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.email_selection);

        strings = ActionBarHomeActivity.loadLanguageStrings();
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        nameView = (TextView) dialog.findViewById(R.id.id_name);
        skipButton = (Button) dialog.findViewById(R.id.skip_btn);
        signInButton = (Button) dialog.findViewById(R.id.signIn_btn);

        signInButton.setText(strings.get("lblSignIn"));
        nameView.setText(strings.get("lblAnonymous"));
        skipButton.setText(strings.get("lblContinueAlert"));

        String msg = strings.get("lblContributeMsg");
        // All exclamation marks are stripped from the contribute message and a colon is appended;
        // for example "Contribute!" becomes "Contribute:".
        String retStr = msg.replaceAll("!", "");
        titleView.setText(retStr + ":");

        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            signInButton.setVisibility(View.GONE);
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in starts only when online; otherwise a centered toast shows the internet
                // error text and the dialog stays.
                if (AppHelper.isNetworkAvailable(SelectionDialogEmailID.this)) {
                    startFirebaseLogin();
                } else {
                    Toast msgToast = Toast.makeText(getApplicationContext(),
                            strings.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    msgToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    msgToast.show();
                }
            }
        });
        // An empty email list shows a notice and finishes instead of offering a choice.
        if (emails != null && emails.size() > 0) {
            System.out.println("selectedValue :" + emails.get(0));
            selectedEmail = emails.get(0);

            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                nameView.setText(selectedEmail);
            } else {
                nameView.setText(strings.get("lblAnonymous"));
            }
        } else {
            Toast.makeText(this, strings.get("lblCheckEmailonDevice"),
                    Toast.LENGTH_LONG).show();
            finish();
        }

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continuing marks is_contribute in preferences and returns the selected entry;
                // for a signed-out user that entry is the placeholder string.
                prefsEditor.putBoolean("is_contribute", true).apply();
                Intent intent = new Intent();
                intent.putExtra("value", selectedEmail);
                setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                finish();
            }
        });

        // Any dismissal, including back or a tap outside, ends the activity, so the caller gets
        // whatever result was set or the default canceled one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Launches the sign-in UI with only the email/password provider, terms and privacy links, the
     * app logo and theme, under request code 990. Launch errors are printed and the dialog stays
     * open.
     */
    private void startFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.Builder("password").build()
        );

        // Create and launch sign-in intent
        try {
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosUrl("http://www.app-vendor.example/terms.php")
                            .setPrivacyPolicyUrl("http://www.app-vendor.example/privacy.php")
                            .setLogo(R.mipmap.ic_launcher)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Selection page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Selection page");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 990) {
            if (resultCode == RESULT_OK) {
                IdpResponse response = IdpResponse.fromResultIntent(data);

                if (response != null) {
                    response.getEmail();
                }
                // The user is reread from FirebaseAuth because the field was captured in onCreate,
                // before sign-in.
                if (auth != null) {
                    currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser != null) {
                        // These static views belong to the navigation activity and are updated
                        // directly: the logout item becomes visible and the header shows the
                        // display name. The user id is then stored in preferences.
                        ActionBarWithNavigationActivity.navMenu.findItem(R.id.logout).setVisible(true);

                        ActionBarWithNavigationActivity.navHeaderText.setText(currentUser.getDisplayName());
                        prefsEditor.putString("FIREBASE_USER_ID", currentUser.getUid()).apply();

                        CollectionItem collectionItem = new CollectionItem("167", "Learn Haitian Creole", "com.example.languages.haitiancreole", null);
                        String collectionId = "" + "167";

                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        // Both documents go under user_detail/{uid}: the app entry in
                        // app_collection, keyed by the collection id, and the profile in
                        // profile/login_info. Writing them in one batch stores both or neither.
                        WriteBatch batch = db.batch();
                        Map<String, Object> collectionMap = (collectionItem.toMap());

                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("app_collection").document(collectionId), collectionMap);
                        // The photo URL passes through String.valueOf, so a missing photo is saved
                        // as the text "null".
                        Map<String, Object> loginInfoMap = new FavouriteDocument(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), currentUser.getPhoneNumber(), String.valueOf(currentUser.getPhotoUrl())).toMap();
                        batch.set(db.collection("user_detail").document(currentUser.getUid()).collection("profile").document("login_info"), loginInfoMap);
                        try {
                            // The commit runs asynchronously. IS_FIREBASE_LOGIN is set only when
                            // it completes: true on success, and on failure the drawer header goes
                            // back to the sign-in label and default image. This can happen after
                            // the activity has already finished.
                            batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("IS_FIREBASE_LOGIN", true).apply();
                                        System.out.println("Data saved");
                                    } else {
                                        prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
                                        ActionBarWithNavigationActivity.navHeaderText.setText(strings.get("lblSignIn"));
                                        ActionBarWithNavigationActivity.navHeaderImage.setImageResource(R.drawable.default_image_circular);
                                        System.out.println("Data not saved :" + task.getException());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without waiting for the batch, the favourites sync starts, is_contribute
                        // is set and the new email is returned; then the dialog closes and the
                        // activity finishes.
                        new FavouriteSyncTask(hostActivity).execute();
                        prefsEditor.putBoolean("is_contribute", true).apply();
                        Intent intent = new Intent();
                        intent.putExtra("value", currentUser.getEmail());
                        setResult(Activity.RESULT_OK, intent);
                        dialog.dismiss();
                        finish();
                    }
                }
            } else {
                // On any non-OK result the login flag is cleared and the dialog is built again.
                // The added placeholder goes after the existing entries, so the first entry shown
                // is unchanged.
                prefsEditor.putBoolean("IS_FIREBASE_LOGIN", false).apply();
                System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" +
                        resultCode + "], data = [" + data + "]");
                emails.add("abcd");
                showEmailDialog();
            }
        }
    }
}
