/*
 * Lets the user swap the current base and target languages with a switch icon and apply the pair
 * with a submit button. onCreate resolves both language names and ids from
 * AppHelper.baseLanguageId and AppHelper.targetLanguageId through LanguageDatabase and shows the
 * names on two buttons. The switch listener flips the switched flag and recomputes the fields from
 * AppHelper each time, so the fields hold either the original pair or its reverse. Submit compares
 * the chosen base id with AppHelper. When they differ, it either writes the new pair and restarts
 * at SplashActivity or sends the user to PremiumActivity, depending on two preference flags.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class BaseLanguageSelectionDialogHindi extends Activity {
    private String fromPage;
    private HashMap<String, String> labels;
    private TextView targetLabel;
    private TextView baseLabel;
    private Button submitButton;
    private Button baseButton;
    private Button targetButton;
    private ImageView switchButton;
    private ActionBarHomeActivity helper;
    /**
     * These ids come from looking each language name back up, not from AppHelper's ids directly;
     * they are the values submit writes.
     */
    private int baseLanguageId;
    private int targetLanguageId;
    private String baseLanguage;
    private String targetLanguage = null;
    /**
     * Holds 0 while the original order is shown and 1 while base and target are swapped.
     */
    private int switched = 0;
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // With no screen width recorded, the splash flow is started and this activity ends before
        // any field below is set.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        fromPage = this.getIntent().getStringExtra("fromPage");
        if (fromPage == null) {
            fromPage = "";
        }
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_base_language_selection_hindi);
        // helper is still null at this point. The call works because loadLanguageStrings is static
        // (it is called on the class elsewhere), so Java resolves it by type without dereferencing
        // helper.
        labels = helper.loadLanguageStrings();

        // Opens the same preference file as the list dialog; it is read only at submit, for the
        // two purchase flags.
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);


        helper = new ActionBarHomeActivity();
        baseLabel = (TextView) this.findViewById(R.id.tv_1);
        targetLabel = (TextView) this.findViewById(R.id.tv_2);

        submitButton = (Button) this.findViewById(R.id.btn_submit);

        baseButton = (Button) this.findViewById(R.id.btn_base);
        targetButton = (Button) this.findViewById(R.id.btn_target);
        switchButton= (ImageView) this.findViewById(R.id.switch_btn);

        helper.applyFontText(this, baseLabel, labels.get("lblBase"));
        helper.applyFontText(this, targetLabel, labels.get("lblTarget"));
        helper.applyFontText(this, submitButton, labels.get("lblEditWordSubmit"));

        // Each AppHelper id is turned into a name, and each name is then turned back into an id
        // below; the ids kept for submit come from that second lookup.
        baseLanguage = LanguageDatabase.getInstance(this).getKeyTypeName(AppHelper.baseLanguageId);
        targetLanguage = LanguageDatabase.getInstance(this).getKeyTypeName(AppHelper.targetLanguageId);

        baseLanguageId = LanguageDatabase.getInstance(this).getKeyTypeIdByName(baseLanguage);
        targetLanguageId = LanguageDatabase.getInstance(this).getKeyTypeIdByName(targetLanguage);

        baseButton.setText(baseLanguage);
        targetButton.setText(targetLanguage);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches rebuild from AppHelper's ids rather than from the current fields,
                // so a second tap returns to the start. Example: base id 5 and target id 9 become
                // base 9 and target 5 after one tap, and 5 and 9 after the next, as long as each
                // name looks back up to its own id.
                if (switched == 0){
                    switched = 1;
                    baseLanguage = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeName(AppHelper.targetLanguageId);
                    targetLanguage = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeName(AppHelper.baseLanguageId);

                    baseLanguageId = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeIdByName(baseLanguage);
                    targetLanguageId = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeIdByName(targetLanguage);

                    baseButton.setText(baseLanguage);
                    targetButton.setText(targetLanguage);

                }else {
                    switched = 0;

                    baseLanguage = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeName(AppHelper.baseLanguageId);
                    targetLanguage = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeName(AppHelper.targetLanguageId);

                    baseLanguageId = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeIdByName(baseLanguage);
                    targetLanguageId = LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).getKeyTypeIdByName(targetLanguage);

                    baseButton.setText(baseLanguage);
                    targetButton.setText(targetLanguage);
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the chosen base id equals AppHelper.baseLanguageId, nothing is written and the
                // dialog just closes.
                if(AppHelper.baseLanguageId != baseLanguageId){
                    // Either flag allows the change, and each defaults to false when absent; with
                    // neither set, the user is sent to PremiumActivity instead.
                    if(prefs.getBoolean("isTargetPurchased", false) || prefs.getBoolean("to_check_inapp_for_global_package", false)) {

                            // The base is written before the target. The app then restarts from
                            // SplashActivity so it reloads with the new pair.
                            LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).changeDefaultLanguage(baseLanguageId, BaseLanguageSelectionDialogHindi.this);
                            LanguageDatabase.getInstance(BaseLanguageSelectionDialogHindi.this).changeTargetLanguage(targetLanguageId, BaseLanguageSelectionDialogHindi.this);

                            Intent intent = new Intent().setClass(BaseLanguageSelectionDialogHindi.this, SplashActivity.class);
                            // CLEAR_TOP removes any activities above an existing SplashActivity in
                            // the task, and NEW_TASK starts it as the root of a task; finish then
                            // closes this dialog.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                    }
                    else {
                            Intent intent = new Intent(BaseLanguageSelectionDialogHindi.this, PremiumActivity.class);
                            startActivity(intent);
                            finish();
                    }
                }
                else{
                    finish();
                }

            }
        });

    }

    @Override
    protected void onStart() {

        // Analytics is set up before super.onStart. Exceptions are printed and ignored, so
        // tracking cannot stop the dialog from starting.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Base Language Selection Page");
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        try {
            // Logs the screen and starts a tracker session before the superclass stop, with any
            // failure swallowed.
            FirebaseEventTracker.getInstance(this).logScreen("Base Language Selection Page");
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


}
