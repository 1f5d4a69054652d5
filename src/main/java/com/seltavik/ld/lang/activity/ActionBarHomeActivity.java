/*
 * Shared base for the app's screens, also used as a holder of font helpers. onCreate and onResume
 * record the running screen in the static currentActivity, and loadLanguageStrings uses it as the
 * context for a one-time read of UI labels from UserDatabase. setupToolbar, the ad methods and the
 * font setters all read flags from the same private preferences file, so a flag written there
 * changes toolbar titles, ad visibility and typefaces on their next call. The font setters resolve
 * the base and target typeface from AppHelper's static language ids at call time, and setSentence
 * splits one text into two typeface spans.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of most screens: toolbar with a home (up) button, the banner and interstitial ads, and the
 * UI labels loaded from the user database. Also created with new as a helper for the font setters.
 */
public class ActionBarHomeActivity extends AppCompatActivity {
    /** UI labels by key, loaded once from the user database; set to null to reload. */
    public static HashMap<String, String> languageStrings;
    /**
     * Last screen that was created or resumed; loadLanguageStrings reads it because, being static,
     * it has no context of its own.
     */
    public static Activity currentActivity;
    public static boolean fontEnabled = false;
    public static boolean altFontEnabled = false;
    public static boolean secondaryFontEnabled = false;
    public static boolean debugFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume so that, after coming back from another screen, currentActivity
        // points at this one rather than at the screen that was left.
        currentActivity = this;
    }

    public static HashMap<String, String> loadLanguageStrings() {
        // Reloads when the map is null or empty, so an empty read is retried on the next call
        // instead of being kept; a non-empty map is returned as is until languageStrings is set
        // back to null.
        if (languageStrings == null || languageStrings.isEmpty()) {
            languageStrings = UserDatabase.getInstance(currentActivity).getStringValues((ArrayList<String>) null);
        }
        return languageStrings;
    }

    public void setupToolbar(String title, boolean showHome, Toolbar toolbar) {
        // Must come before the getSupportActionBar calls below, which return the bar of the
        // toolbar installed here.
        setSupportActionBar(toolbar);
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // A null title becomes empty so both branches get real text; the SpannableStringBuilder
        // needs a non-null source to measure.
        if (title == null) {
            title = "";
        }
        if (prefs.getBoolean("to_check_ttf_for_base", false)) {
            SpannableStringBuilder SS = new SpannableStringBuilder(title);
            // One span over the whole title, from 0 to its length; with an empty title it covers
            // nothing and the bar shows no text.
            SS.setSpan(new CustomTypefaceSpan("", getBaseTypeface(this)), 0, SS.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            getSupportActionBar().setTitle(SS);
        } else {
            getSupportActionBar().setTitle(title);
        }
        // Both calls take the same flag, so the up arrow is shown exactly when it is clickable.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showHome);
        getSupportActionBar().setHomeButtonEnabled(showHome);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as the back key; returning true marks the tap as handled so it does
        // not reach the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the AdMob banner in the ad slot, or hides the slot when the user is premium or has
     * bought ad removal. The RevMob slot is left as the layout has it.
     */
    public void setupBannerAds(Activity activity, int adViewLayoutId, int adViewId, int revMobBannerId) {
        SharedPreferences prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        View adViewLayout = activity.findViewById(adViewLayoutId);
        try {
            // Either flag is enough to drop ads; both default to false, so a missing key means ads
            // are shown.
            if (prefs.getBoolean("isPremium", false) || prefs.getBoolean("to_check_remove_ads_inapp", false)) {
                // Layouts without the slot get null from findViewById, and this check keeps that
                // case from failing.
                if (adViewLayout != null) {
                    adViewLayout.setVisibility(View.GONE);
                }
            } else {
                AdView adView = (AdView) activity.findViewById(adViewId);
                if (adView != null) {
                    // Whatever view is found under adViewId is cast to AdView; an exception from
                    // the cast or the load is caught below and only printed, leaving the slot as
                    // it was.
                    adView.loadAd(buildAdRequest(prefs));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a new interstitial; null when the user is premium or has bought ad removal.
     */
    public InterstitialAd getInterstitialAd() {
        SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // Callers must check for null before showing the ad.
        if (prefs.getBoolean("isPremium", false) || prefs.getBoolean("to_check_remove_ads_inapp", false)) {
            return null;
        }
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitialId));
        // Loading only starts here, so the returned ad may not be ready when the caller receives
        // it.
        interstitialAd.loadAd(buildAdRequest(prefs));
        return interstitialAd;
    }

    private AdRequest buildAdRequest(SharedPreferences prefs) {
        AdRequest.Builder builder = new AdRequest.Builder();
        // The npa extra with value 1 asks AdMob for non-personalized ads; without the flag a plain
        // request is built.
        if (prefs.getBoolean("is_ad_non_personalized", false)) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /** Called by HomeActivity when online; nothing in the tree says what it refreshes. */
    public void refreshOnlineData() {
    }

    public void logEvent(String key) {
        FirebaseEventTracker.getInstance(this).logEvent(key);
    }

    public void showStartupDialog(DialogFragment dialog) {
        // Every dialog shown through this method uses the same fragment tag.
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /** Text in the base language font when the base language needs one. */
    public void applyFontText(Context context, TextView view, String text) {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        // Without the flag the typeface is reset to normal explicitly, so a font set by an earlier
        // call on the same view does not carry over.
        if (prefs.getBoolean("to_check_ttf_for_base", false)) {
            view.setTypeface(getBaseTypeface(context));
        } else {
            view.setTypeface(null, Typeface.NORMAL);
        }
        view.setText(text);
    }

    /** Text in the target language font when the target language needs one. */
    public void applyAltFontText(Context context, TextView view, String text) {
        SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
        if (prefs.getBoolean("to_check_ttf_for_target", false)) {
            view.setTypeface(getTargetTypeface(context));
        } else {
            view.setTypeface(null, Typeface.NORMAL);
        }
        view.setText(text);
    }

    public void applyFontTextTransformed(Context context, TextView view, String text) {
        applyFontText(context, view, AppHelper.capitalizeFirstLetter(text));
    }

    public void applyOriyaFont(Context context, TextView view, String text) {
        // Creates a new Typeface from the asset on each call, whatever the current base or target
        // language is.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya)));
        view.setText(text);
    }

    public void applyPunjabiFont(Context context, TextView view, String text) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi)));
        view.setText(text);
    }

    /** The question in the base font, then the sample sentence in the target font. */
    public void setSentenceBothFonts(Context context, TextView view, String question, String sample) {
        setSentence(view, question, sample, getBaseTypeface(context), getTargetTypeface(context));
    }

    public void setSentenceBaseFont(Context context, TextView view, String question, String sample) {
        setSentence(view, question, sample, getBaseTypeface(context), Typeface.DEFAULT);
    }

    public void setSentenceTargetFont(Context context, TextView view, String question, String sample) {
        setSentence(view, question, sample, Typeface.DEFAULT, getTargetTypeface(context));
    }

    private void setSentence(TextView view, String question, String sample, Typeface questionFont, Typeface sampleFont) {
        // Question and sample are joined by one newline. For question Hi and sample Bonjou the
        // text has 9 chars, the first span covers 0 to 2 and the second 2 to 9, newline included.
        // question must be non-null because its length sets the boundary.
        SpannableStringBuilder SS = new SpannableStringBuilder(question + "\n" + sample);
        SS.setSpan(new CustomTypefaceSpan("", questionFont), 0, question.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        SS.setSpan(new CustomTypefaceSpan("", sampleFont), question.length(), SS.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(SS);
    }

    private static Typeface getBaseTypeface(Context context) {
        // Reads AppHelper.baseLanguageId when called, so a language switch affects the next text
        // set, not views already filled.
        return getLanguageTypeface(context, AppHelper.baseLanguageId);
    }

    private static Typeface getTargetTypeface(Context context) {
        return getLanguageTypeface(context, AppHelper.targetLanguageId);
    }

    // Only ids 45 (Punjabi) and 37 (Oriya) have a bundled font; every other id uses the default.
    private static Typeface getLanguageTypeface(Context context, int languageId) {
        if (languageId == 45) {
            return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Punjabi));
        } else if (languageId == 37) {
            return Typeface.createFromAsset(context.getAssets(), context.getString(R.string.TTF_Oriya));
        }
        return Typeface.DEFAULT;
    }
}
