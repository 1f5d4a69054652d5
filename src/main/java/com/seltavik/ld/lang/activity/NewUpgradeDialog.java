/*
 * Runs the upgrade screen: it lists paid packages with locally computed prices, checks Google Play
 * ownership before each purchase, offers to restore items already owned, and records every unlock
 * as flags in a shared preferences file before restarting the app at SplashActivity. A list tap
 * goes through handlePackageClick and launchPurchase, which set a pending flag and call
 * queryInventory; inventoryListener then either fills restoreSkus and restoreTitles for
 * showRestoreDialog or starts the Play purchase flow, whose result reaches purchaseListener
 * through onActivityResult. selectedSku, restoreMode and the two restore lists are shared by these
 * callbacks and the dialog, so they must be set before each query starts. Leaving without buying
 * goes through restorePreviousSelections, which puts back the language choice that was active
 * before this screen.
 */
package com.seltavik.ld.lang.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.adapter.PurchaseAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.AudioPackHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.InAppItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewUpgradeDialog extends ActionBarHomeActivity {

    /**
     * Created in onCreate and disposed in onDestroy; onActivityResult hands purchase results to
     * it, so a purchase flow can only finish while it exists.
     */
    private IabHelper billingHelper;
    private android.content.SharedPreferences.Editor prefsEditor;
    /**
     * Preferences file shared with the rest of the app; both the unlock flags and the language
     * selections are read and written here.
     */
    private android.content.SharedPreferences prefs;
    /**
     * Display prices for the packages, each built once in onCreate from a fixed base amount times
     * currencyPrice.
     */
    private String premiumPrice;
    private String globalPrice;
    private String removeAdsPrice;
    private String baseConvertPrice;
    private String adsPrice;
    private int pendingCount = 0;
    private final String logTag = "InApp";
    private int pendingState = 0;
    /**
     * SKU of the package being handled. It is set by a list tap or to "restore", read by
     * inventoryListener and the restore dialog, and compared with the purchased SKU in
     * purchaseListener.
     */
    private String selectedSku = null;
    /**
     * Request code given to launchPurchaseFlow so the helper can recognise its own result in
     * onActivityResult.
     */
    private final int purchaseRequestCode = 10001;
    /**
     * Interstitial ad, loaded only when the device was online in onCreate. Back navigation shows
     * it, and the ad's close callback finishes the activity.
     */
    private InterstitialAd interstitialAd3;

    private RecyclerView recyclerView;
    private PurchaseAdapter packageAdapter;
    private PurchaseAdapter.PurchaseClickListener packageClickListener;
    private String fromPage;
    private ArrayList<InAppItem> inAppItems;
    private LinearLayout restoreLayout;
    private TextView restoreLabel;
    private ImageView restoreIcon;

    /**
     * Persisted visit counter: onCreate increments it on every visit, and onBackPressed shows the
     * ad only once it reaches 2, then resets the stored value to 0.
     */
    private int interstitialCounter;
    private String currencySymbol;
    /**
     * Title of the tapped item; handlePackageClick uses it in place of the SKU for the test SKU.
     */
    private String selectedTitle = null;
    /**
     * Upper-case language names from LanguageDatabase; a global or base-language purchase
     * registers every one of them.
     */
    private ArrayList<String> allLanguages;
    private float currencyPrice;
    /**
     * Pending flags recording which kind of package launchPurchase started. purchaseListener
     * consults them only when the purchased SKU is "android.test.purchased", where the SKU alone
     * does not say what was bought.
     */
    private Boolean targetLangPending = false;
    private Boolean removeAdsPending = false;
    private Boolean basePackagePending = false;
    private Boolean baseLangPending = false;
    private Boolean globalPending = false;
    /**
     * True during a restore flow. It decides which SKUs inventoryListener checks and whether the
     * restore dialog hides its purchase section; the dialog's dismiss listener sets it back to
     * false.
     */
    private Boolean restoreMode = false;
    /**
     * Target language name turned into a SKU suffix, e.g. "Brazilian Portuguese" becomes
     * "brazilian_portuguese", giving
     * "com.seltavik.ld.lang.convert_target_language_brazilian_portuguese".
     */
    private String targetLangSuffix = null;
    /**
     * Set by onBackPressed so that billing errors arriving after the user leaves do not raise a
     * toast.
     */
    private boolean backPressed = false;
    private boolean adsPending = false;
    /**
     * Owned SKUs whose local unlock flag is still false, plus their dialog row titles.
     * restoreTitles can hold one entry more than restoreSkus, because an already owned selected
     * SKU adds only its title.
     */
    private ArrayList<String> restoreSkus = null;
    private ArrayList<String> restoreTitles = null;

    /**
     * Builds the screen only when AppHelper reports the app as initialised; otherwise it hands
     * over to the splash screen. The order matters: languageStrings and the prices must exist
     * before buildInAppItems captures them, and the adapter needs inAppItems.
     */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // A zero screenWidthUnused sends the user to the splash screen and closes this activity
        // right away, so none of the fields below are set in that case.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(NewUpgradeDialog.this);
            NewUpgradeDialog.this.finish();
        } else {
            prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german" + ".myPref", 0);
            prefsEditor = prefs.edit();
            setContentView(R.layout.activity_upgrade_language);
            Toolbar customActionBar = (Toolbar) findViewById(R.id.custom_toolbar);

            // Offline at creation means interstitialAd3 stays null, so the ad listener below is
            // skipped and back navigation never shows an ad.
            if (AppHelper.isNetworkAvailable(NewUpgradeDialog.this)) {
                interstitialAd3 = getInterstitialAd();
            }
            languageStrings = loadLanguageStrings();
            recyclerView = (RecyclerView) findViewById(R.id.inapp_recycler_view);
            // restore purchases button
            restoreLayout = (LinearLayout) findViewById(R.id.ll_restore);
            restoreIcon=(ImageView) findViewById(R.id.img_restore);
            restoreLabel = (TextView) findViewById(R.id.tv_restore);
            // Only for a stored base language id of 54 does the restore label switch to the
            // txtsize5 dimension, read in pixels.
            if(prefs.getInt("base_language_id", 0)==54)
                restoreLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.getResources().getDimension(R.dimen.txtsize5));

            restoreLabel.setText(languageStrings.get("lblRestoreInApp"));
            if (prefs.getBoolean("to_check_ttf_for_base", false)) {
                Typeface tf = Typeface.DEFAULT;

                // Typeface.DEFAULT is kept unless the global base language id is 45 or 37, which
                // load asset fonts named by string resources.
                if (AppHelper.baseLanguageId == 45)
                    tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Punjabi));
                else if (AppHelper.baseLanguageId == 37)
                    tf = Typeface.createFromAsset(getAssets(), getString(R.string.TTF_Oriya));

                SpannableStringBuilder SS = new SpannableStringBuilder(languageStrings.get("lblBePro"));
                SS.setSpan(new CustomTypefaceSpan("", tf), 0, SS.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                setupToolbar(languageStrings.get("lblBePro"), true, customActionBar);
            } else {
                setupToolbar(languageStrings.get("lblBePro"), true, customActionBar);
            }
            // The total language count is stored next to the counter, in the same commit.
            allLanguages = LanguageDatabase.getInstance(this).getUpperLanguageNames();
            prefsEditor = prefs.edit();
            currencyPrice = prefs.getFloat("currencyPrice", 0);
            currencySymbol = prefs.getString("currencySymbol", "");
            // A missing or non-positive stored rate falls back to a rate of 1 with "$", so prices
            // show their base dollar amounts.
            if (currencyPrice <= 0) {
                currencyPrice = 1;
                currencySymbol = "$";
            }
            // "###.##" keeps at most two decimals and drops trailing zeros. For example, a rate of
            // 10 gives 7.99 * 10 = 79.9, shown as "$79.9" with the fallback symbol, and a rate of
            // 1 gives "$1.49".
            DecimalFormat df = new DecimalFormat("###.##");
            premiumPrice = currencySymbol + df.format(1.49 * currencyPrice);
            globalPrice = currencySymbol + df.format(7.99 * currencyPrice);
            removeAdsPrice = currencySymbol + df.format(2.49 * currencyPrice);
            baseConvertPrice = currencySymbol + df.format(9.99 * currencyPrice);
            adsPrice = currencySymbol + df.format(1.49 * currencyPrice);
            interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);

            prefsEditor.putInt("all_languages_count", allLanguages.size());
            // The counter is incremented and committed on each creation, then read back, so
            // onBackPressed sees the value that was saved.
            interstitialCounter++;
            prefsEditor.putInt("for_inapp_interstitial_counter", interstitialCounter);
            prefsEditor.commit();
            interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);

            if (AppHelper.isNetworkAvailable(NewUpgradeDialog.this) && interstitialAd3 != null) {
                // Closing the ad finishes the activity; this is how the ad path of onBackPressed
                // leaves the screen.
                interstitialAd3.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int arg0) {
                        super.onAdFailedToLoad(arg0);
                    }

                    @Override
                    public void onAdLeftApplication() {

                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {

                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
            targetLangSuffix = LanguageDatabase.getInstance(this).getLanguageNameById(prefs.getInt
                    ("target_language_id", 0));
            // Null when the id has no name; the target-language SKU then ends in "null" in the
            // string comparisons.
            if (targetLangSuffix != null) {
                targetLangSuffix = targetLangSuffix.toLowerCase().trim();
                if (targetLangSuffix.contains(" "))
                    targetLangSuffix = targetLangSuffix.replaceAll(" ", "_");
            }
            // This string is passed unchanged to the IabHelper constructor together with this
            // activity.
            String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnVlvQXP+23xptuYwmjfLIGa1x2Mzb0tK2ZrRE1ccFO6gZ49v0OJdB7Tt8wj6bPGly8F8vSRV6suYDx0EN0bMNrqxFX/bOVQP04wNF2aZZi7R7lmJcWQ4enPDDNBuxgbp/q9tcsr3Bp95z0S0hO218SxaITAR2wHgU7A0MQVy9SbeY3B+kXJNPUwyGsaMgAEKLchaET0lrWHsy7QFpJN3L6OxDjvolb4c7Hs8AZADAwcvi36dT9zSuHy/t+Mf8irxw6cMQktsYPBtd2XD+wyQnMAeeKad2gZlVY3ByABlWDt8QW/qqL+vHvTtN2uRv7XqmuxGdUr3gaPuz9bHjf7YcQIDAQAB";
            billingHelper = new IabHelper(NewUpgradeDialog.this, base64EncodedPublicKey);
            billingHelper.enableDebugLogging(false);
            Log.d(logTag, "Starting setup.");
            // Setup finishes asynchronously. Only a failure is acted on, by showing the generic
            // in-app problem toast.
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(logTag, "Setup finished.");

                    if (!result.isSuccess()) {
                        showPurchaseError();
                        return;
                    }
                    Log.d(logTag, "Setup successful.");
                }
            });

            // Tells analytics which screen opened this one; onStart logs it.
            fromPage = getIntent().getStringExtra("fromPage");

            // A one-column grid, which lays out like a vertical list.
            GridLayoutManager llm = new GridLayoutManager(ActionBarHomeActivity.currentActivity, 1);
            recyclerView.setLayoutManager(llm);
            buildInAppItems();
            // Position indexes into inAppItems, whose order buildInAppItems sets. The SKU and
            // title are stored in fields because the asynchronous inventory and purchase callbacks
            // read them later.
            packageClickListener = new PurchaseAdapter.PurchaseClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    selectedSku = inAppItems.get(position).getSku();
                    selectedTitle = inAppItems.get(position).getTitle();
                    handlePackageClick(selectedSku);
                }
            };
            packageAdapter = new PurchaseAdapter(NewUpgradeDialog.this, inAppItems, packageClickListener, languageStrings, recyclerView);
            recyclerView.setAdapter(packageAdapter);

            // launchPurchase("restore") sets restoreMode and starts the query; selectedSku is set
            // to "restore" right after, before the asynchronous inventory result can arrive.
            restoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPurchase("restore");
                    selectedSku = "restore";
                }
            });
        }
    }

    /**
     * For the test SKU the item title is passed on instead, so the launchPurchase branch is chosen
     * by whichever SKU string that title matches.
     */
    private void handlePackageClick(String selectedSku) {
        if (selectedSku.equals("android.test.purchased"))
            launchPurchase(selectedTitle);
        else
            launchPurchase(selectedSku);
    }

    /**
     * Matches the key case-insensitively against the known SKUs. Most branches set the pending
     * flag that purchaseListener uses for the test SKU, then query inventory; a key that matches
     * none does nothing.
     */
    private void launchPurchase(String selectedSku) {
        if (AppHelper.isNetworkAvailable(NewUpgradeDialog.this)) {
            if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.global_premium")) {
                globalPending = true;
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.convert_target_language_" + targetLangSuffix)) {
                // While secondaryFontEnabled is set, a target-language upgrade is not bought here;
                // the screen closes and target-language selection opens instead.
                if (ActionBarHomeActivity.secondaryFontEnabled) {
                    try {
                        finish();
                        startActivity(new Intent(NewUpgradeDialog.this,
                                TargetLanguageSelectionDialogs.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    targetLangPending = true;
                    Log.d(logTag, "Quering Inventory");
                    System.out.println("inapp package : " + selectedSku);
                    queryInventory(selectedSku);
                }
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
                removeAdsPending = true;
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
                adsPending = true;
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.upgrade_premium")) {
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.convert_base_language")) {
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            } else if (selectedSku.equalsIgnoreCase("restore")) {
                restoreMode = true;
                Log.d(logTag, "Quering Inventory");
                queryInventory(selectedSku);
            }
        } else {
            // Offline taps only show the internet error alert, with no query and no flag change.
            AppHelper.showMessageAlert(languageStrings.get("msgInternetErrorAlert"), NewUpgradeDialog.this);
        }
    }

    /**
     * Starts an asynchronous ownership check for one SKU; its answer arrives in inventoryListener.
     */
    private void queryInventory(String sku) {
        try {
            if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                FirebaseEventTracker.getInstance(NewUpgradeDialog.this).
                        logEvent("Unlock Now button clicked.");

                List<String> skus = new ArrayList<String>();

                // restore queries the remove-ads sku
                if (sku.equalsIgnoreCase("restore")) {
                    sku = "com.seltavik.ld.lang.removeads";
                }
                System.out.println("inapp package callInApp : " + sku);
                skus.add(sku);
                // The true argument also requests item details for the listed SKUs, not just
                // ownership.
                billingHelper.queryInventoryAsync(true, skus, inventoryListener);
            } else
                AppHelper.showMessageAlert(languageStrings.get("msgInternetErrorAlert"), NewUpgradeDialog.this);
        } catch (Exception e) {
            e.printStackTrace();
            AppHelper.showStyledToastWithDuration(NewUpgradeDialog.this, languageStrings.get("msgInAppProblem"), Toast.LENGTH_LONG);
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // In a normal purchase the listener either shows the restore dialog, for the selected SKU
        // or for other owned packages, or starts the purchase flow when nothing needs restoring.
        // In restore mode it gathers all four package SKUs and shows the dialog or a "nothing
        // purchased" toast.
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(logTag, "Querying inventory finished.");

            if (result.isFailure()) {
                showPurchaseError();
                return;
            }
            Log.d(logTag, "Querying inventory was successful.");

            // Fresh lists for every result, replacing whatever an earlier query or the dismiss
            // listener left behind.
            restoreTitles = new ArrayList<>();
            restoreSkus = new ArrayList<>();

            if (!restoreMode) {
                // A package is restorable when Play reports it owned but its local flag is still
                // false. For example, owning upgrade_premium with full_package_purchased false
                // adds it.
                if (inventory.hasPurchase("com.seltavik.ld.lang.upgrade_premium") && !prefs.getBoolean("full_package_purchased", false)) {
                    restoreSkus.add("com.seltavik.ld.lang.upgrade_premium");
                    restoreTitles.add(languageStrings.get("lblFullPackageForSingleTitle"));
                    System.out.println("restore call for full package purchased.");
                }

                if (inventory.hasPurchase("com.seltavik.ld.lang.convert_base_language") && !prefs.getBoolean("base_convertion_purchased", false)) {
                    restoreSkus.add("com.seltavik.ld.lang.convert_base_language");
                    restoreTitles.add(languageStrings.get("lblbaseLanguagesPackageTitle"));
                    System.out.println("restore call for all base language.");
                }

                // The selected SKU is already owned, so it is not bought again. Its title is
                // listed without its SKU, and the restore button's restoreMode block records it
                // from selectedSku.
                if (inventory.hasPurchase(selectedSku)) {

                    if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
                        restoreTitles.add(languageStrings.get("lblAdsFreePackageTitle"));
                        System.out.println("restore call for ads free app.");

                        if (inventory.hasPurchase("com.seltavik.ld.lang.removeads") && !prefs.getBoolean("ads_words_free_purchased", false)) {
                            restoreSkus.add("com.seltavik.ld.lang.removeads");
                            restoreTitles.add(languageStrings.get("lblWordsInappMsg"));
                            System.out.println("restore call for all base language");
                        }

                    } else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
                        restoreTitles.add(languageStrings.get("lblWordsInappMsg"));
                        System.out.println("restore call for ads free and nlock words app.");

                        if (inventory.hasPurchase("com.seltavik.ld.lang.ads") && !prefs.getBoolean("ads_free_purchased", false)) {
                            restoreSkus.add("com.seltavik.ld.lang.ads");
                            restoreTitles.add(languageStrings.get("lblAdsFreePackageTitle"));
                            System.out.println("restore call for all base language");
                        }
                    }

                    // Set to true so the dialog hides the purchase section and the restore button
                    // records the selected SKU.
                    restoreMode = true;
                    showRestoreDialog();

                } else {

                    // The selected package is not owned yet; other owned but unrecorded ad
                    // packages are offered for restore first.
                    if (inventory.hasPurchase("com.seltavik.ld.lang.removeads") && !prefs.getBoolean("ads_words_free_purchased", false)) {
                        {
                            restoreSkus.add("com.seltavik.ld.lang.removeads");
                            restoreTitles.add(languageStrings.get("lblWordsInappMsg"));
                            System.out.println("restore call for all base language");
                        }
                    }

                    if (inventory.hasPurchase("com.seltavik.ld.lang.ads") && !prefs.getBoolean("ads_free_purchased", false)) {
                        restoreSkus.add("com.seltavik.ld.lang.ads");
                        restoreTitles.add(languageStrings.get("lblAdsFreePackageTitle"));
                        System.out.println("restore call for all base language");
                    }


                    // restoreMode false keeps the purchase section visible, so the dialog offers
                    // both restoring the listed items and buying the selected one.
                    if (restoreSkus.size() > 0) {
                        restoreMode = false;
                        showRestoreDialog();

                    } else {
                        restoreMode = false;
                        Log.d(logTag, "Launching purchase flow.");
                        // The purchase UI returns through onActivityResult, which forwards it to
                        // the helper and from there to purchaseListener.
                        billingHelper.launchPurchaseFlow(NewUpgradeDialog.this,
                                selectedSku, purchaseRequestCode,
                                purchaseListener);
                    }
                }
            } else {
                // Restore mode ignores selectedSku and checks all four package SKUs.
                if (inventory.hasPurchase("com.seltavik.ld.lang.upgrade_premium") && !prefs.getBoolean("full_package_purchased", false)) {
                    restoreSkus.add("com.seltavik.ld.lang.upgrade_premium");
                    restoreTitles.add(languageStrings.get("lblFullPackageForSingleTitle"));
                    System.out.println("restore call for full package.");
                }

                if (inventory.hasPurchase("com.seltavik.ld.lang.convert_base_language") && !prefs.getBoolean("base_convertion_purchased", false)) {
                    restoreSkus.add("com.seltavik.ld.lang.convert_base_language");
                    restoreTitles.add(languageStrings.get("lblbaseLanguagesPackageTitle"));
                    System.out.println("restore call for all base language");
                }

                if (inventory.hasPurchase("com.seltavik.ld.lang.removeads") && !prefs.getBoolean("ads_words_free_purchased", false)) {
                    {
                        restoreSkus.add("com.seltavik.ld.lang.removeads");
                        restoreTitles.add(languageStrings.get("lblWordsInappMsg"));
                        System.out.println("restore call for all base language");
                    }
                }

                if (inventory.hasPurchase("com.seltavik.ld.lang.ads") && !prefs.getBoolean("ads_free_purchased", false)) {
                    restoreSkus.add("com.seltavik.ld.lang.ads");
                    restoreTitles.add(languageStrings.get("lblAdsFreePackageTitle"));
                    System.out.println("restore call for all base language");
                }

                // With nothing to restore, restoreMode is cleared here because no dialog dismissal
                // will do it.
                if (restoreSkus.size() > 0) {
                    restoreMode = true;
                    showRestoreDialog();
                } else {
                    restoreMode = false;
                    Toast toast = Toast.makeText(NewUpgradeDialog.this, languageStrings.get("lblAlertRestoreUnpurchased"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Applies the purchased package by writing its unlock flags, then restarts at
        // SplashActivity so the whole app reloads with them.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On a failure result no flag is written and only the in-app problem toast appears,
            // unless back was already pressed.
            if (result.isFailure()) {
                //Handle unsuccessfull purchase
                System.out.println("Result :- " + result);
                showPurchaseError();
                return;
            }

            // A purchase for any SKU other than the current selectedSku is ignored: no flags and
            // no restart.
            if (purchase.getSku().equals(selectedSku)) {

                // Local prefs and editor shadow the fields but open the same preferences file.
                android.content.SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german" + ".myPref", 0);
                android.content.SharedPreferences.Editor prefsEditor = prefs.edit();

                // The global package unlocks everything. It first applies a pending
                // target-language change if CHANGE_CALL_SELECT_TARGET_LANG is set, then sets all
                // unlock flags and registers every language with PurchaseManager and
                // AudioPackHelper, closing each afterwards.
                if (selectedSku.equals("com.seltavik.ld.lang.global_premium")) {
                    if (prefs.getBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false)) {
                        LanguageDatabase.getInstance(NewUpgradeDialog.this).changeTargetLanguage(prefs.getInt("target_language_id",
                                0), NewUpgradeDialog.this);
                        prefsEditor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false);
                    }

                    prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
                    prefsEditor.putBoolean("to_check_inapp_for_base_language_switch", true);
                    prefsEditor.putBoolean("isPremium", true);
                    prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                    prefsEditor.putBoolean("isTargetPurchased", true);
                    prefsEditor.putBoolean("inapp_for_full_target_package", true);
                    prefsEditor.putBoolean("single_target_lang_purchased", true);
                    prefsEditor.commit();
                    PurchaseManager pm = new PurchaseManager(NewUpgradeDialog.this);
                    pm.loadPurchases(NewUpgradeDialog.this);
                    for (int j = 0; j < allLanguages.size(); j++) {
                        pm.addLanguage(allLanguages.get(j));
                    }
                    pm.close(NewUpgradeDialog.this);
                    AudioPackHelper audioPackHelper = new AudioPackHelper(NewUpgradeDialog.this);
                    audioPackHelper.initialize(NewUpgradeDialog.this);
                    for (int i = 0; i < allLanguages.size(); i++) {
                        audioPackHelper.addLanguage(allLanguages.get(i));
                    }
                    audioPackHelper.close(NewUpgradeDialog.this);
                } else if (selectedSku.equals("com.seltavik.ld.lang.convert_base_language")) {
                    LanguageDatabase.getInstance(NewUpgradeDialog.this).changeDefaultLanguage(prefs.getInt("base_language_id",
                            0), NewUpgradeDialog.this);

                    prefsEditor.putBoolean("isBasePurchased", true);
                    prefsEditor.putBoolean("to_check_inapp_for_base_language_switch", true);
                    prefsEditor.commit();

                    AudioPackHelper audioPackHelper = new AudioPackHelper(NewUpgradeDialog.this);
                    audioPackHelper.initialize(NewUpgradeDialog.this);
                    for (int i = 0; i < allLanguages.size(); i++) {
                        audioPackHelper.addLanguage(allLanguages.get(i));
                    }
                    audioPackHelper.close(NewUpgradeDialog.this);
                } else if (selectedSku.equals("com.seltavik.ld.lang.removeads")) {
                    prefsEditor.putBoolean("isPremium", true);
                    prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                    prefsEditor.commit();
                } else if (selectedSku.equals("com.seltavik.ld.lang.ads")) {
                    prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                    prefsEditor.commit();
                } else if (selectedSku.equals("com.seltavik.ld.lang.convert_target_language_" + targetLangSuffix)) {
                    LanguageDatabase.getInstance(NewUpgradeDialog.this).changeTargetLanguage(prefs.getInt("target_language_id",
                            0), NewUpgradeDialog.this);
                    prefsEditor.putBoolean("isTargetPurchased", true);
                    prefsEditor.putBoolean("single_target_lang_purchased", true);
                    prefsEditor.putBoolean("calling_for_target_language", true);
                    prefsEditor.putBoolean("calling for base language", true);
                    prefsEditor.commit();
                } else if (selectedSku.equals("android.test.purchased")) {
                    if (globalPending) {
                        if (prefs.getBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false)) {
                            LanguageDatabase.getInstance(NewUpgradeDialog.this).changeTargetLanguage(prefs.getInt
                                            ("target_language_id",
                                                    0),
                                    NewUpgradeDialog.this);
                            prefsEditor.putBoolean("CHANGE_CALL_SELECT_TARGET_LANG", false);
                        }

                        prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
                        prefsEditor.putBoolean("to_check_inapp_for_base_language_switch", true);
                        prefsEditor.putBoolean("isPremium", true);
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.putBoolean("isTargetPurchased", true);
                        prefsEditor.putBoolean("inapp_for_full_target_package", true);
                        prefsEditor.putBoolean("single_target_lang_purchased", true);
                        prefsEditor.commit();
                        PurchaseManager pm = new PurchaseManager(NewUpgradeDialog.this);
                        pm.loadPurchases(NewUpgradeDialog.this);
                        for (int j = 0; j < allLanguages.size(); j++) {
                            pm.addLanguage(allLanguages.get(j));
                        }
                        pm.close(NewUpgradeDialog.this);
                        AudioPackHelper audioPackHelper = new AudioPackHelper(NewUpgradeDialog.this);
                        audioPackHelper.initialize(NewUpgradeDialog.this);
                        for (int i = 0; i < allLanguages.size(); i++) {
                            audioPackHelper.addLanguage(allLanguages.get(i));
                        }
                        audioPackHelper.close(NewUpgradeDialog.this);
                    } else if (baseLangPending) {
                        LanguageDatabase.getInstance(NewUpgradeDialog.this).changeDefaultLanguage(prefs.getInt("base_language_id",
                                0), NewUpgradeDialog.this);
                        prefsEditor.putBoolean("isBasePurchased", true);
                        prefsEditor.putBoolean("to_check_inapp_for_base_language_switch", true);
                        prefsEditor.commit();
                        AudioPackHelper audioPackHelper = new AudioPackHelper(NewUpgradeDialog.this);
                        audioPackHelper.initialize(NewUpgradeDialog.this);
                        for (int i = 0; i < allLanguages.size(); i++) {
                            audioPackHelper.addLanguage(allLanguages.get(i));
                        }
                        audioPackHelper.close(NewUpgradeDialog.this);
                    } else if (removeAdsPending) {
                        prefsEditor.putBoolean("isPremium", true);
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.commit();
                    } else if (adsPending) {
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.commit();
                    } else if (targetLangPending) {
                        LanguageDatabase.getInstance(NewUpgradeDialog.this).changeTargetLanguage(prefs.getInt("target_language_id",
                                0), NewUpgradeDialog.this);
                        prefsEditor.putBoolean("isTargetPurchased", true);
                        prefsEditor.putBoolean("single_target_lang_purchased", true);
                        prefsEditor.putBoolean("calling_for_target_language", true);
                        prefsEditor.putBoolean("calling for base language", true);
                        prefsEditor.commit();
                    }
                }

                // IS_CHANGE_BASE_LANG and the two static font flags are cleared before finishing.
                // Otherwise restorePreviousSelections, run from onStop, would revert the language
                // just bought.
                prefsEditor.putBoolean("inapp_purchase", true);
                prefsEditor.putBoolean("IS_CHANGE_BASE_LANG", false);
                prefsEditor.apply();

                ActionBarHomeActivity.fontEnabled = false;
                ActionBarHomeActivity.secondaryFontEnabled = false;

                // CLEAR_TOP with NEW_TASK restarts the app at SplashActivity, and finish removes
                // this screen.
                Intent intent = new Intent().setClass(NewUpgradeDialog.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Each entry's position here is the adapter position that onItemClick receives. The captured
     * price strings must be built before this runs.
     */
    private void buildInAppItems() {
        inAppItems = new ArrayList<>();

        inAppItems.add(new InAppItem("com.seltavik.ld.lang.removeads", "com.seltavik.ld.lang.removeads", "Ads Free Unlock Words Purchase",
                languageStrings.get("lblWordsInappTitle"), languageStrings.get("lblWordsInappMsg"), removeAdsPrice));

        inAppItems.add(new InAppItem("com.seltavik.ld.lang.ads", "com.seltavik.ld.lang.ads", "Ads Free Purchase",
                languageStrings.get("lblTitleAdsFreePurchase"), languageStrings.get("lblMsgADsFreePurhase"), adsPrice));

    }

    /**
     * Analytics run before super.onStart; any failure in them is printed and ignored.
     */
    @Override
    protected void onStart() {
        try {
            FirebaseEventTracker.getInstance(NewUpgradeDialog.this).initialize(NewUpgradeDialog.this);
            FirebaseEventTracker.getInstance(NewUpgradeDialog.this).logSelectContent("Premium Page", fromPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Leaving the screen without a purchase goes through restorePreviousSelections, which reverts
     * a tentative language change made before this screen opened.
     */
    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(NewUpgradeDialog.this).logEventWithParams("Premium Page", new HashMap<String, String>());
            FirebaseEventTracker.getInstance(NewUpgradeDialog.this).startSession(NewUpgradeDialog.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        restorePreviousSelections(prefsEditor);
        super.onStop();
    }

    /**
     * Once back has been pressed, late billing errors are dropped silently.
     */
    void showPurchaseError() {
        if (!backPressed) {
            Toast toast = Toast.makeText(NewUpgradeDialog.this, languageStrings.get("msgInAppProblem"), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Builds the restore dialog from restoreTitles and wires its restore and purchase buttons.
     * Every branch of inventoryListener adds at most four titles, one per row here.
     */
    private void showRestoreDialog() {
        // The dialog uses ActionBarHomeActivity.currentActivity as its context, not this activity
        // directly.
        final Dialog dialog = new Dialog(ActionBarHomeActivity.currentActivity);
        dialog.setContentView(R.layout.restore_bepro_layout);

        TextView[] tvPackages = new TextView[4];
        LinearLayout[] llPackages = new LinearLayout[4];

        TextView restoreTitle = (TextView) dialog.findViewById(R.id.custom_tv_restore);
        restoreTitle.setMovementMethod(new ScrollingMovementMethod());

        TextView tvPurchaseMsg = (TextView) dialog.findViewById(R.id.tv_purchase);
        tvPurchaseMsg.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout llBePro = (LinearLayout) dialog.findViewById(R.id.custom_ll_bepro);

        LinearLayout llRestore = (LinearLayout) dialog.findViewById(R.id.custom_ll_restore);

        TextView tvRestoreMsg = (TextView) dialog.findViewById(R.id.tv_restore_msg);
        tvRestoreMsg.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout btnRestore = (LinearLayout) dialog.findViewById(R.id.restore_btn);
        LinearLayout btnPurchase = (LinearLayout) dialog.findViewById(R.id.purchase_btn);

        tvPackages[0] = (TextView) dialog.findViewById(R.id.tv_firstPackage);
        tvPackages[0].setMovementMethod(new ScrollingMovementMethod());
        tvPackages[1] = (TextView) dialog.findViewById(R.id.tv_secondPackage);
        tvPackages[1].setMovementMethod(new ScrollingMovementMethod());
        tvPackages[2] = (TextView) dialog.findViewById(R.id.tv_thirdPackage);
        tvPackages[2].setMovementMethod(new ScrollingMovementMethod());
        tvPackages[3] = (TextView) dialog.findViewById(R.id.tv_fourthPackage);
        tvPackages[3].setMovementMethod(new ScrollingMovementMethod());

        TextView tvBePro = (TextView) dialog.findViewById(R.id.tv_bepro);
        tvBePro.setMovementMethod(new ScrollingMovementMethod());

        llPackages[0] = (LinearLayout) dialog.findViewById(R.id.ll_firstPackage);
        llPackages[1] = (LinearLayout) dialog.findViewById(R.id.ll_secondPackage);
        llPackages[2] = (LinearLayout) dialog.findViewById(R.id.ll_thirdPackage);
        llPackages[3] = (LinearLayout) dialog.findViewById(R.id.ll_fourthPackage);

        // All four rows start hidden, and only the first restoreTitles.size() rows are shown
        // again.
        for (int i = 0; i < tvPackages.length; i++) {
            llPackages[i].setVisibility(View.GONE);
        }

        dialog.setCancelable(true);
        // Final local copies so the click listeners below can use them.
        final android.content.SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german" + ".myPref", 0);
        final android.content.SharedPreferences.Editor prefsEditor = prefs.edit();
        tvRestoreMsg.setText(languageStrings.get("msgInAppRestoreAlert"));
        restoreTitle.setText(languageStrings.get("lblRestoreInApp"));

        for (int i = 0; i < restoreTitles.size(); i++) {

            llPackages[i].setVisibility(View.VISIBLE);
            tvPackages[i].setText(restoreTitles.get(i));
        }

        // In restore mode only the restore section shows; otherwise the purchase section gets the
        // text for the selected SKU.
        if (restoreMode) {
            llBePro.setVisibility(View.GONE);
        } else {
            if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.removeads"))
                tvPurchaseMsg.setText(languageStrings.get("lblWordsInappMsg"));
            else if (selectedSku.equalsIgnoreCase("com.seltavik.ld.lang.ads"))
                tvPurchaseMsg.setText(languageStrings.get("lblMsgADsFreePurhase"));
            tvBePro.setText(languageStrings.get("lblBePro"));
            llBePro.setVisibility(View.VISIBLE);
        }

        // Restoring records the local flags for each listed SKU, then, in restore mode, the
        // selected SKU if its flag is still unset, and finally restarts at SplashActivity like a
        // purchase does.
        btnRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // restore the previously purchased packages
                if (restoreSkus.size() > 0) {

                    for (int i = 0; i < restoreSkus.size(); i++) {
                        System.out.println("restroe  : " + restoreSkus.get(i));

                        if (restoreSkus.get(i).equalsIgnoreCase("com.seltavik.ld.lang.upgrade_premium")) {
                            prefsEditor.putBoolean("isPremium", true);
                            prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                            prefsEditor.putBoolean("full_package_purchased", true);
                            prefsEditor.apply();
                            System.out.println("restroe full package restore.");
                        }

                        if (restoreSkus.get(i).equalsIgnoreCase("com.seltavik.ld.lang.convert_base_language")) {
                            prefsEditor.putBoolean("isBasePurchased", true);
                            prefsEditor.putBoolean("base_convertion_purchased", true);
                            prefsEditor.apply();
                            System.out.println("restore base convertion restore.");
                        }

                        if (restoreSkus.get(i).equalsIgnoreCase("com.seltavik.ld.lang.removeads")) {
                            prefsEditor.putBoolean("isPremium", true);
                            prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                            prefsEditor.putBoolean("ads_words_free_purchased", true);
                            prefsEditor.commit();
                            System.out.println("restore remove ads and unlock words.");
                        }

                        if (restoreSkus.get(i).equalsIgnoreCase("com.seltavik.ld.lang.ads")) {
                            prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                            prefsEditor.putBoolean("ads_free_purchased", true);
                            prefsEditor.commit();
                            System.out.println("restore remove ads.");
                        }
                    }
                }

                // Covers the case where the selected SKU was owned: it added a title but no SKU,
                // so the loop above does not record it.
                if (restoreMode) {
                    if (selectedSku.equals("com.seltavik.ld.lang.removeads") && !prefs.getBoolean("ads_words_free_purchased", false)) {
                        prefsEditor.putBoolean("isPremium", true);
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.putBoolean("ads_words_free_purchased", true);
                        prefsEditor.commit();
                        System.out.println("restore remove ads and unlock words.");
                    } else if (selectedSku.equals("com.seltavik.ld.lang.ads") && !prefs.getBoolean("ads_free_purchased", false)) {
                        prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
                        prefsEditor.putBoolean("ads_free_purchased", true);
                        prefsEditor.commit();
                        System.out.println("restore remove ads.");
                    }
                }

                // Clearing IS_CHANGE_BASE_LANG here and the font flags below stops onStop from
                // reverting the language selection.
                prefsEditor.putBoolean("inapp_purchase", true);
                prefsEditor.putBoolean("IS_CHANGE_BASE_LANG", false);
                prefsEditor.apply();
                if (SplashActivity.languageNames != null) {
                    prefsEditor.putBoolean("UPDATE_LANG_AUDIO_DIAGOL_NOT_SHOW", true).apply();
                }

                // Dismissal triggers the dismiss listener, which resets restoreMode and the
                // restore lists.
                dialog.dismiss();

                ActionBarHomeActivity.fontEnabled = false;
                ActionBarHomeActivity.secondaryFontEnabled = false;

                Intent intent = new Intent().setClass(NewUpgradeDialog.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                finish();
            }
        });

        // Tapping the title does the same as the restore button.
        restoreTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRestore.performClick();
            }
        });

        // Starts the purchase flow for the selected SKU without a new inventory check, since one
        // just ran.
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "Launching purchase flow.");
                billingHelper.launchPurchaseFlow(NewUpgradeDialog.this,
                        selectedSku, purchaseRequestCode,
                        purchaseListener);

                dialog.dismiss();
            }
        });
        // Tapping the "be pro" text does the same as the purchase button.
        tvBePro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPurchase.performClick();
            }
        });


        // Resets the shared restore state after every dismissal, whether by button or cancel.
        // Empty lists are left as they are, and the next inventory result creates new ones anyway.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (restoreTitles.size() > 0) {
                    restoreTitles = null;
                }

                if (restoreSkus.size() > 0) {
                    restoreSkus = null;
                }

                restoreMode = false;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Loads a fresh interstitial for later screens only when ads are not removed, the device is
     * online and an ad already existed, then releases the billing helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        android.content.SharedPreferences prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german" + ".myPref", 0);
        if (!prefs.getBoolean("to_check_remove_ads_inapp", false)) {
            try {
                if (AppHelper.isNetworkAvailable(this) && interstitialAd3 != null) {
                    interstitialAd3 = getInterstitialAd();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d(logTag, "Destroying helper.");
        // The helper is disposed and then nulled, so it is not used after destruction.
        if (billingHelper != null) billingHelper.dispose();
        billingHelper = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Purchase results with this screen's request code go to the billing helper, which invokes
     * purchaseListener; any result it does not handle goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the interstitial on leaving when online, ads are not removed and at least two visits
     * have been counted. When the ad shows, the counter resets and the ad's close callback
     * finishes the activity; otherwise the language selections are restored and the screen closes
     * at once.
     */
    @Override
    public void onBackPressed() {
        android.content.SharedPreferences.Editor prefsEditor = prefs.edit();
        // Set first so that billing errors still arriving do not show a toast once the user has
        // left.
        backPressed = true;
        if (AppHelper.isNetworkAvailable(NewUpgradeDialog.this) && !prefs.getBoolean("to_check_remove_ads_inapp", false)
                && interstitialCounter >= 2) {
            try {
                if (interstitialAd3 != null) {
                    if (interstitialAd3.isLoaded()) {
                        interstitialAd3.show();
                        prefsEditor.putInt("for_inapp_interstitial_counter", 0);
                        prefsEditor.commit();
                    } else {
                        // When the ad was not ready, the stored counter is bumped again so the
                        // next back press still qualifies.
                        interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);
                        interstitialCounter++;
                        prefsEditor.putInt("for_inapp_interstitial_counter", interstitialCounter);
                        prefsEditor.commit();
                        restorePreviousSelections(prefsEditor);
                        finish();
                    }
                } else {
                    restorePreviousSelections(prefsEditor);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            restorePreviousSelections(prefsEditor);
            finish();
        }
    }

    /**
     * Reverts language choices made tentatively before this screen. A set fontEnabled restores the
     * previous target language, and a set IS_CHANGE_BASE_LANG restores the previous base language
     * and reloads it into LanguageDatabase. Each flag is cleared as it is handled, so a second
     * call does nothing.
     */
    private void restorePreviousSelections(SharedPreferences.Editor pref) {
        // secondaryFontEnabled is cleared on every call, whether or not anything else is reverted.
        secondaryFontEnabled = false;
        if (fontEnabled) {
            // restore target
            fontEnabled = false;
            // Reads from the prefs field and writes through the editor it is given.
            pref.putString("target_language_name", prefs.getString("previous_selected_target_language", ""));
            pref.putInt("target_language_id", prefs.getInt("previous_selected_target_language_id", 0));
            pref.putBoolean("calling_for_target_language", true);
            pref.apply();
        }

        // restore the previously selected base language
        if (prefs.getBoolean("IS_CHANGE_BASE_LANG", false)) {
            pref.putBoolean("IS_CHANGE_BASE_LANG", false);

            pref.putString("base_language_name", prefs.getString("previous_selected_base_language", null));
            pref.putInt("base_language_id", prefs.getInt("previous_selected_base_language_id", 0));
            pref.putBoolean("calling for base language", true);
            pref.putString("base_language_translation_name", prefs.getString("previous_selected_base_language_name_translation", null));
            pref.apply();

            FirebaseEventTracker.getInstance(HomeActivity.appContext).logSelectContent("Current_Base_Language", prefs.getString("previous_selected_base_language", null));

            // LanguageDatabase is switched back through HomeActivity.appContext, so a purchase
            // made after this screen closes does not depend on this activity.
            LanguageDatabase.getInstance(HomeActivity.appContext).changeDefaultLanguage(prefs.getInt("previous_selected_base_language_id", 0),
                    HomeActivity.appContext);
            LanguageDatabase.getInstance(HomeActivity.appContext).loadDefaultLanguage(HomeActivity.appContext, "");
            LanguageDatabase.getInstance(HomeActivity.appContext).getLanguageNameById(prefs.getInt("previous_selected_base_language_id", 0));
            System.out.println("previous target : " + prefs.getString("target_language_name", ""));
        }
    }
}
