/*
 * Shows an exit-confirmation screen with localized texts, reports the user's choice to the
 * activity that started it, and may show a medium-rectangle ad. onCreate loads labels from
 * ActionBarHomeActivity, wires the two buttons and then calls loadBannerAd. Both buttons end in
 * finish, which always returns RESULT_OK with the exitToApp flag as an extra. Choosing yes also
 * saves "isExit" in shared preferences and clears ActionBarHomeActivity.altFontEnabled, while the
 * back key is ignored until exitToApp is true.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class AppExitActivity extends Activity {
    private Button yesButton;
    /**
     * Set only by the yes button, then read by finish to build the result and by onBackPressed.
     */
    private boolean exitToApp;
    private Button laterButton;
    private AdView adView;
    private AdRequest adRequest;
    private HashMap<String, String> labels;
    private LinearLayout adViewLayout;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so these calls come before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_exit);
        labels = ActionBarHomeActivity.loadLanguageStrings();
        // shared preference
        prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        TextView titleText = (TextView) findViewById(R.id.exitTitle);
        TextView msgText = (TextView) findViewById(R.id.exitMsg);
        yesButton = (Button) findViewById(R.id.exitYes);
        laterButton = (Button) findViewById(R.id.exitLater);
        RelativeLayout mainParentLayout = (RelativeLayout) findViewById(R.id.main_parent_layout);
        // If labels is null, the texts from the layout stay as they are; the title is fixed to
        // "Exit" and never comes from labels.
        if (labels != null) {
            titleText.setText("Exit");
            msgText.setText(labels.get("msgExit"));
            yesButton.setText(labels.get("lblYesAlert"));
            laterButton.setText(labels.get("lblNoAlert"));
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so the overridden finish writes true into the result intent.
                exitToApp = true;
                // Disabling the button stops a second tap from running this handler again while
                // the activity closes.
                yesButton.setEnabled(false);
                ActionBarHomeActivity.altFontEnabled = false;
                prefsEditor.putBoolean("isExit", true);
                // apply stores the flag in the background, so saving it does not hold up the
                // finish call that follows.
                prefsEditor.apply();
                finish();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laterButton.setEnabled(false);
                finish();
            }
        });
        loadBannerAd();
    }

    /**
     * The ad is built only when prefs exists and neither "isPremium" nor
     * "to_check_remove_ads_inapp" is true; otherwise the ad container's height is set to 0. Any
     * exception thrown here is only printed.
     */
    public void loadBannerAd() {
        try {
            adViewLayout = (LinearLayout) findViewById(R.id.adViewLayout);
            if (prefs != null) {
                if (!prefs.getBoolean("isPremium", false)) {
                    if (!prefs.getBoolean("to_check_remove_ads_inapp",
                            false)) {
                        adViewLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adViewLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adViewLayout.removeAllViews();
                        adView = new AdView(this);
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        adView.setAdUnitId(getString(R.string.adUnitBannerId));
                        adView.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        adViewLayout.addView(adView);
                        try {
                            AdRequest.Builder builder = new AdRequest.Builder();
                            if (adView != null) {
                                // With "is_ad_non_personalized" set, the request carries the extra
                                // "npa" = "1" for the AdMob adapter, which asks for
                                // non-personalized ads.
                                if (prefs.getBoolean("is_ad_non_personalized", false)) {
                                    Bundle extras = new Bundle();
                                    extras.putString("npa", "1");
                                    builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                                }
                                adRequest = builder.build();
                            }
                            adView.loadAd(adRequest);
                            adView.setAdListener(new AdListener() {
                                @Override
                                public void onAdOpened() {
                                    super.onAdOpened();
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // After a successful load the container goes back to
                                    // wrap-content height and both views are laid out again.
                                    adViewLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    adViewLayout.requestLayout();
                                    adView.requestLayout();
                                }

                                @Override
                                public void onAdFailedToLoad(int error) {
                                    // A failed load collapses the container to zero height, so no
                                    // blank space stays in the dialog.
                                    adViewLayout.getLayoutParams().height = 0;
                                    adViewLayout.requestLayout();
                                    super.onAdFailedToLoad(error);
                                }
                            });
                        } catch (Exception e) {
                            // A failure while building or loading the request collapses the
                            // container the same way the failure callback does.
                            if (adViewLayout != null) {
                                adViewLayout.getLayoutParams().height = 0;
                                adViewLayout.requestLayout();
                            }
                            e.printStackTrace();
                        }
                    } else {
                        adViewLayout.getLayoutParams().height = 0;
                    }
                } else {
                    adViewLayout.getLayoutParams().height = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons leave through here, so the caller always gets RESULT_OK and tells yes from
     * later by the IS_TO_APP_EXIT boolean.
     */
    @Override
    public void finish() {
        Intent iExitToApp = new Intent();
        iExitToApp.putExtra("IS_TO_APP_EXIT", exitToApp);
        setResult(Activity.RESULT_OK, iExitToApp);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // exitToApp only becomes true in the yes handler, which finishes at once, so while the
        // dialog is shown the back key does nothing and the user has to pick a button.
        if (exitToApp) {
            super.onBackPressed();
        }
    }
}
