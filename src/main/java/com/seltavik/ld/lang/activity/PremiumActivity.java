/*
 * Shows a purchase page with three offers: a target language switch, ad removal and a global
 * package. Prices come from a stored currency multiplier, and each purchase runs through
 * IabHelper. A buy button stores the product id in selectedSku and sets a per-offer flag, then
 * queries inventory. inventoryListener either offers to restore an owned product or launches the
 * purchase flow, whose result comes back through onActivityResult to purchaseListener. Both
 * listeners record the unlock in one shared preferences file and then restart SplashActivity; a
 * visit counter in the same file decides when an interstitial ad is built and shown on back press.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.billing.util.IabHelper;
import com.seltavik.ld.billing.util.IabResult;
import com.seltavik.ld.billing.util.Inventory;
import com.seltavik.ld.billing.util.Purchase;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.AudioPackHelper;
import com.seltavik.ld.lang.core.PurchaseManager;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremiumActivity extends ActionBarHomeActivity {
	/**
	 * Created in onCreate and disposed in onDestroy; every inventory query, purchase launch and
	 * activity result in this class goes through it.
	 */
	private IabHelper billingHelper;
	/**
	 * Product id of the offer clicked last. It is set before the inventory query and read again by
	 * both listeners, so its value at click time decides what is restored or bought.
	 */
	private String selectedSku;
	/**
	 * Holds the language names returned by LanguageDatabase.getUpperLanguageNames in onCreate.
	 * When the global package is granted, each name is added to PurchaseManager and to
	 * AudioPackHelper.
	 */
	ArrayList<String> ownedSkus = new ArrayList<>();
	private Button singleTargetBuy, wordBuy, globalBuy;
	private TextView messageSingleTarget, messageWord, messageGlobal;
	private LinearLayout singleTargetUnlock, wordsUnlock, globalUnlock;
	private TextView singleTargetPrice, wordPrice, globalPrice;
	private TextView titleSingleTarget, titleWord, titleGlobal;
	private String singleTargetPriceText, bundlePriceText, wordPriceText, globalPriceText, wordsBundlePriceText;

	private String baseLanguageName;
	/**
	 * Multiplier read from currencyPrice. A stored value of zero or below becomes 1 with a dollar
	 * symbol, so the base prices show unchanged.
	 */
	private float price;
	private String currencySymbol = "$";
	private InterstitialAd interstitialAd7;
	private AdRequest adRequest;
	/**
	 * Assigned in onCreate only after the splash check passes, so onDestroy guards against it
	 * being null.
	 */
	SharedPreferences prefs;
	private String fromPage;
	/**
	 * Localized strings keyed by label name, loaded once in onCreate and used for titles,
	 * messages, alerts and dialog buttons.
	 */
	private HashMap<String, String> labels;

	private final String logTag = "InApp";
	private final int purchaseRequestCode = 10001;
	private int upgradeCallFor = 0;
	/**
	 * Persisted visit count stored under for_inapp_interstitial_counter; an ad is built and shown
	 * only once this reaches 2.
	 */
	private int interstitialCounter = 0;
	/**
	 * Each flag is set by its buy button and never cleared in this class. Only the test product
	 * branches read them, checking global first, then convert, then remove-ads, so the first true
	 * flag in that order decides what is granted.
	 */
	private Boolean convertLanguagePurchase = false;
	private Boolean removeAdsPurchase = false;
	private Boolean singleTargetPurchase = false;
	private Boolean wordsPurchase = false;
	private Boolean globalPurchase = false;
	private SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.initialize();
		// A zero value here makes the page start the splash screen and close; the return skips all
		// view lookups and billing setup, leaving prefs and billingHelper null.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		// Preferences file that holds every purchase flag and counter this page reads or writes.
		prefs = getApplicationContext().getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		setContentView(R.layout.activity_upgrade_hindi);
		Toolbar toolbar = ((Toolbar) findViewById(R.id.custom_toolbar));
		labels = loadLanguageStrings();

		boolean toCheckTtf = prefs.getBoolean("to_check_ttf_for_base", false);
		// With a bundled font in use, base language ids 45 and 37 each load a font from the asset
		// path held in a string resource; any other id keeps Typeface.DEFAULT. Both branches set
		// the same toolbar title.
		if (toCheckTtf) {
			Typeface externalFont = Typeface.DEFAULT;

			if (AppHelper.baseLanguageId == 45) {
				String strFonts = getString(R.string.TTF_Punjabi);
				externalFont = Typeface.createFromAsset(getAssets(), strFonts);
			} else if (AppHelper.baseLanguageId == 37) {
				String strFonts = getString(R.string.TTF_Oriya);
				externalFont = Typeface.createFromAsset(getAssets(), strFonts);
			}
			SpannableStringBuilder stext = new SpannableStringBuilder(labels.get("lblInAppTitle"));
			stext.setSpan(new CustomTypefaceSpan("", externalFont), 0, stext.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			setupToolbar(labels.get("lblInAppTitle"), true, toolbar);
		} else {
			setupToolbar(labels.get("lblInAppTitle"), true, toolbar);
		}

		// Loaded before any click so the global-package branches can register each name.
		ownedSkus = LanguageDatabase.getInstance(this).getUpperLanguageNames();
		// This local shadows the prefs field for the rest of onCreate; both are opened with the
		// same file name.
		SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
		prefsEditor = prefs.edit();

		// Count visits to this page; the interstitial is only used from the second visit on
		interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);
		// Example: on the first visit the stored 0 becomes 1 and no ad is built; on the second
		// visit it becomes 2 and the ad is built and loaded. commit writes synchronously, so the
		// reread below sees the new value.
		interstitialCounter++;

		prefsEditor.putInt("for_inapp_interstitial_counter", interstitialCounter);
		prefsEditor.commit();

		interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);

		// Premium users never get an ad object, and neither do first visits, so interstitialAd7
		// stays null in those cases.
		if (prefs.getBoolean("isPremium", false) == false && interstitialCounter >= 2) {
			interstitialAd7 = new InterstitialAd(this);
			interstitialAd7.setAdUnitId(getResources().getString(R.string.adMobInterstitialId));
			adRequest = new AdRequest.Builder().build();
			interstitialAd7.loadAd(adRequest);

			// Closing the ad also closes this page, because onBackPressed shows the ad instead of
			// calling finish.
			interstitialAd7.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

					finish();
				}

				@Override
				public void onAdFailedToLoad(int i) {
					super.onAdFailedToLoad(i);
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

		messageSingleTarget = (TextView) findViewById(R.id.message_single_target);
		messageWord = (TextView) findViewById(R.id.message_word);

		messageGlobal = (TextView) findViewById(R.id.message_global);

		singleTargetUnlock = (LinearLayout) findViewById(R.id.single_target_unlock);
		wordsUnlock = (LinearLayout) findViewById(R.id.words_unlock);
		globalUnlock = (LinearLayout) findViewById(R.id.global_unlock);

		titleSingleTarget = (TextView) findViewById(R.id.title_single_target);
		titleWord = (TextView) findViewById(R.id.title_word);
		titleGlobal = (TextView) findViewById(R.id.title_global);

		singleTargetBuy = (Button) findViewById(R.id.single_target_buy);
		wordBuy = (Button) findViewById(R.id.word_buy);
		globalBuy = (Button) findViewById(R.id.global_buy);

		singleTargetPrice = (TextView) findViewById(R.id.single_target_price);
		wordPrice = (TextView) findViewById(R.id.word_price);
		globalPrice = (TextView) findViewById(R.id.global_price);

		baseLanguageName = prefs.getString("base_language_name", null);
		applyFontText(this, titleSingleTarget, labels.get("lblUnlockLanguage"));
		applyFontText(this, titleWord, labels.get("lblWordsInappTitle"));
		applyFontText(this, titleGlobal, labels.get("lblFullAppInappTitle"));
		
		applyFontText(this, messageSingleTarget, labels.get("lblUnlockTarget"));
		applyFontText(this, messageWord, labels.get("lblWordsUnlockMsg"));
		applyFontText(this, messageGlobal, labels.get("lblFullAppMsg"));

		// Example: a stored 0 becomes price 1 and symbol "$", giving "$0.99" for the single target
		// offer.
		price = prefs.getFloat("currencyPrice", 0);

		currencySymbol = prefs.getString("currencySymbol", "");
		if (price <= 0) {
			price = 1f;
			currencySymbol = "$";
		}

		// The pattern keeps at most two decimals and drops trailing zeros: with price 10, 0.99 *
		// 10 shows as "9.9" and 2.49 * 10 as "24.9".
		DecimalFormat decimalFormat = new DecimalFormat("###.##");
		singleTargetPriceText = currencySymbol + decimalFormat.format(((double) price * 0.99));
		bundlePriceText = currencySymbol + decimalFormat.format(((double) price * 7.99));
		wordPriceText = currencySymbol + decimalFormat.format(((double) price * 1.99));
		globalPriceText = currencySymbol + decimalFormat.format(((double) price * 2.49));
		wordsBundlePriceText = currencySymbol + decimalFormat.format(((double) price * 1.99));

		// Only the single target, word and global prices are placed in views.
		singleTargetPrice.setText(singleTargetPriceText);
		wordPrice.setText(wordPriceText);
		globalPrice.setText(globalPriceText);

		Intent intent = getIntent();
		fromPage = intent.getStringExtra("fromPage");

		// isPremium disables the ad removal offer and dims its row; isTargetPurchased does the
		// same for the single target offer. The global offer stays enabled on load.
		if (prefs.getBoolean("isPremium", false) == true) {
			wordBuy.setEnabled(false);
			wordsUnlock.setAlpha(0.5f);
		}

		if (prefs.getBoolean("isTargetPurchased", false) == true) {
			singleTargetBuy.setEnabled(false);
			singleTargetUnlock.setAlpha(0.5f);
		}
		// Defaulted to empty so the analytics call in onStart, which runs after onCreate, never
		// gets a null page name.
		if (fromPage == null) {
			fromPage = "";
		}
		upgradeCallFor = getIntent().getIntExtra("upgradeCallFor", 0);
		billingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		billingHelper.enableDebugLogging(false);

		Log.d(logTag, "Starting setup.");
		// Setup finishes asynchronously; a failed result shows the problem alert and stops there.
		billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(logTag, "Setup finished.");

				if (!result.isSuccess()) {
					showProblemAlert();
					return;
				}

				Log.d(logTag, "Setup successful.");
			}
		});

		// Each buy handler follows the same steps: require a network connection, log the click,
		// store the product id and its flag, disable a button, then query inventory for that
		// single id. Any exception on the way shows the generic error message instead.
		singleTargetBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (AppHelper.isNetworkAvailable((Context) PremiumActivity.this)) {

						FirebaseEventTracker.getInstance(PremiumActivity.this).logEvent("Unlock Now button clicked.");

						// Granting this id changes the target and default languages in
						// LanguageDatabase and sets isTargetPurchased, not isPremium.
						selectedSku = "com.seltavik.ld.lang.convert_base_language";
						System.out.println("pkg Id = " + selectedSku);
						convertLanguagePurchase = true;
						wordBuy.setEnabled(false);

						Log.d(logTag, "Quering Inventory");
						List<String> list = new ArrayList<>();
						list.add(selectedSku);
						// inventoryListener gets the result and decides between restoring and
						// buying.
						billingHelper.queryInventoryAsync(true, list, inventoryListener);
					} else {
						AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"),
								(Context) PremiumActivity.this);
					}
				} catch (Exception e) {
					AppHelper.showMessageAlert(R.string.msg_error, PremiumActivity.this);
				}

			}
		});

		wordBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (AppHelper.isNetworkAvailable((Context) PremiumActivity.this)) {

						FirebaseEventTracker.getInstance(PremiumActivity.this).logEvent("Unlock Now button clicked.");
						// Granting this id sets isPremium and to_check_remove_ads_inapp.
						selectedSku = "com.seltavik.ld.lang.removeads";
						System.out.println("pkg Id = " + selectedSku);

						removeAdsPurchase = true;
						wordBuy.setEnabled(false);

						Log.d(logTag, "Quering Inventory");
						List<String> list = new ArrayList<>();
						list.add(selectedSku);
						billingHelper.queryInventoryAsync(true, list, inventoryListener);
					} else {
						AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"),
								(Context) PremiumActivity.this);
					}

				} catch (Exception e) {
					AppHelper.showMessageAlert(R.string.msg_error, PremiumActivity.this);
				}
			}
		});

		globalBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (AppHelper.isNetworkAvailable((Context) PremiumActivity.this)) {

						FirebaseEventTracker.getInstance(PremiumActivity.this).logEvent("Unlock Now button clicked.");
						// Granting this id sets isPremium, to_check_remove_ads_inapp and
						// isTargetPurchased, plus its own global flag, and registers every
						// language name.
						selectedSku = "com.seltavik.ld.lang.global_premium";
						System.out.println("pkg Id = " + selectedSku);

						globalPurchase = true;
						globalBuy.setEnabled(false);

						Log.d(logTag, "Quering Inventory");
						List<String> list = new ArrayList<>();
						list.add(selectedSku);
						billingHelper.queryInventoryAsync(true, list, inventoryListener);
					} else {
						AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"),
								(Context) PremiumActivity.this);
					}

				} catch (Exception e) {
					AppHelper.showMessageAlert(R.string.msg_error, PremiumActivity.this);
				}

			}
		});

	}

	/**
	 * Initializes the tracker and logs a page view with the calling page before the framework
	 * start; errors are only printed, so tracking problems do not stop the page.
	 */
	@Override
	protected void onStart() {
		try {
			FirebaseEventTracker.getInstance(PremiumActivity.this).initialize(PremiumActivity.this);
			FirebaseEventTracker.getInstance(PremiumActivity.this).logSelectContent("Premium Page", fromPage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		// Logs the page event without parameters and starts a new tracker session; failures are
		// printed and ignored.
		try {
			FirebaseEventTracker.getInstance(PremiumActivity.this).logEventWithParams("Premium Page",
					(Map) null);
			FirebaseEventTracker.getInstance(PremiumActivity.this).startSession(PremiumActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	/**
	 * Runs after each buy click's query. A failed query shows the problem alert, an owned product
	 * opens a restore dialog, and anything else launches the purchase flow for selectedSku.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(logTag, "Querying inventory finished.");
			if (result.isFailure()) {
				showProblemAlert();
				return;
			}

			Log.d(logTag, "Querying inventory was successful.");
			// Already owned: offer to restore instead of buying again
			if(inventory.hasPurchase(selectedSku)) {
				AlertDialog.Builder alert = new AlertDialog.Builder(PremiumActivity.this);
				alert.setMessage(labels.get("msgInAppRestoreAlert"));
				// Non-cancelable, so the user has to choose OK or Cancel, and both choices finish
				// this page.
				alert.setCancelable(false);

				alert.setPositiveButton(labels.get("lblOkAlert"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// OK grants the product locally with the same branches purchaseListener
						// uses for a completed purchase, then restarts from SplashActivity.
						SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						if (selectedSku.equals("com.seltavik.ld.lang.global_premium")) {
							prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
						prefsEditor.putBoolean("isPremium", true);
						prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
						prefsEditor.putBoolean("isTargetPurchased", true);
						prefsEditor.commit();

						// PurchaseManager is loaded, given each language name, and closed;
						// AudioPackHelper follows the same initialize, add and close pattern.
						PurchaseManager purchaseManager = new PurchaseManager(PremiumActivity.this);
						purchaseManager.loadPurchases(PremiumActivity.this);

						for (int i = 0; i < ownedSkus.size(); i++) {
								purchaseManager.addLanguage(ownedSkus.get(i));
						}
							purchaseManager.close(PremiumActivity.this);

						AudioPackHelper audioPackHelper = new AudioPackHelper(PremiumActivity.this);
						audioPackHelper.initialize(PremiumActivity.this);

						for (int i = 0; i < ownedSkus.size(); i++) {
								audioPackHelper.addLanguage(ownedSkus.get(i));
						}
							audioPackHelper.close(PremiumActivity.this);

					} else if (selectedSku.equals("com.seltavik.ld.lang.convert_base_language")) {

						// Target is set to the id found for ENGLISH and default to the id found
						// for HINDI; the flags below are committed after both database changes.
						LanguageDatabase.getInstance(PremiumActivity.this).changeTargetLanguage(
								LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("ENGLISH"), PremiumActivity.this);

						LanguageDatabase.getInstance(PremiumActivity.this).changeDefaultLanguage(
								LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("HINDI"), PremiumActivity.this);
						
						prefsEditor.putBoolean("isTargetPurchased", true);
						prefsEditor.putBoolean("calling_for_target_language", true);
						prefsEditor.putBoolean("calling for base language", true);
						prefsEditor.commit();
					} else if (selectedSku.equals("com.seltavik.ld.lang.removeads")) {
						prefsEditor.putBoolean("isPremium", true);
						prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
						prefsEditor.commit();
					} else if (selectedSku.equals("android.test.purchased")) {
						// Test SKU: apply whichever package was requested

						if (globalPurchase) {
							prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
							prefsEditor.putBoolean("isPremium", true);
							prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
							prefsEditor.putBoolean("isTargetPurchased", true);
							prefsEditor.commit();

							PurchaseManager purchaseManager = new PurchaseManager(PremiumActivity.this);
							purchaseManager.loadPurchases(PremiumActivity.this);

							for (int i = 0; i < ownedSkus.size(); i++) {
									purchaseManager.addLanguage(ownedSkus.get(i));
							}
								purchaseManager.close(PremiumActivity.this);

							AudioPackHelper audioPackHelper = new AudioPackHelper(PremiumActivity.this);
							audioPackHelper.initialize(PremiumActivity.this);

							for (int i = 0; i < ownedSkus.size(); i++) {
									audioPackHelper.addLanguage(ownedSkus.get(i));
							}
								audioPackHelper.close(PremiumActivity.this);

						} else if (convertLanguagePurchase) {

							LanguageDatabase.getInstance(PremiumActivity.this).changeTargetLanguage(
									LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("ENGLISH"), PremiumActivity.this);

							LanguageDatabase.getInstance(PremiumActivity.this).changeDefaultLanguage(
									LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("HINDI"), PremiumActivity.this);
							
							prefsEditor.putBoolean("isTargetPurchased", true);
							prefsEditor.putBoolean("calling_for_target_language", true);
							prefsEditor.putBoolean("calling for base language", true);
							prefsEditor.commit();
						} else if (removeAdsPurchase) {
							prefsEditor.putBoolean("isPremium", true);
							prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
							prefsEditor.commit();

						}
					}

					// CLEAR_TOP together with NEW_TASK starts the splash screen over a cleared
					// stack after the flags are committed, and finish removes this page.
					Intent mainActivity = new Intent().setClass(PremiumActivity.this, SplashActivity.class);
					mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(mainActivity);

					finish();
					}
				});

				// Cancel closes the dialog and the page without granting anything.
				alert.setNegativeButton(labels.get("lblCancelAlert"),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

				// The message view and buttons exist only once the dialog is shown, so styling
				// happens after show(). The message is centered and the bundled font applied when
				// one is in use; if the base id matches neither branch, face stays null and the
				// views keep the default typeface.
				AlertDialog alertDialog = alert.show();
				TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
				messageView.setGravity(Gravity.CENTER);
				Typeface face = null;
				Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				boolean toCheckTtf = prefs.getBoolean("to_check_ttf_for_base", false);
				if(toCheckTtf){
					String strFonts = "";
					if (AppHelper.baseLanguageId == 45) {
						strFonts = getString(R.string.TTF_Punjabi);
						face = Typeface.createFromAsset(getAssets(), strFonts);
					} else if (AppHelper.baseLanguageId == 37) {
						strFonts = getString(R.string.TTF_Oriya);
						face = Typeface.createFromAsset(getAssets(), strFonts);
					} 
					messageView.setTypeface(face);
					
					btnPositive.setTypeface(face);
					btnNegative.setTypeface(face);
				}else{
					messageView.setTypeface(null, Typeface.NORMAL);
					btnPositive.setTypeface(null, Typeface.NORMAL);
					btnNegative.setTypeface(null, Typeface.NORMAL);
				}
				alertDialog.show();
			}else {
				// The result comes back through onActivityResult, which passes it to
				// billingHelper, and that calls purchaseListener.
				Log.d(logTag, "Launching purchase flow.");
				billingHelper.launchPurchaseFlow(PremiumActivity.this, selectedSku, purchaseRequestCode,
						purchaseListener);
			}
		}
	};

	/**
	 * Called when the purchase flow ends. Failure shows the problem alert and keeps the page open.
	 * Success is acted on only when the purchased id equals selectedSku; the same grant branches
	 * as the restore dialog then run before SplashActivity is restarted. A different id leaves the
	 * page as it is.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				System.out.println("Result :- " + result);
				showProblemAlert();
				return;
			} else {
				// Both the grant and the restart sit inside this check.
				if (purchase.getSku().equals(selectedSku)) {
					SharedPreferences prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = prefs.edit();
					if (selectedSku.equals("com.seltavik.ld.lang.global_premium")) {
						prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
					prefsEditor.putBoolean("isPremium", true);
					prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
					prefsEditor.putBoolean("isTargetPurchased", true);
					prefsEditor.commit();

					PurchaseManager purchaseManager = new PurchaseManager(PremiumActivity.this);
					purchaseManager.loadPurchases(PremiumActivity.this);

					for (int i = 0; i < ownedSkus.size(); i++) {
							purchaseManager.addLanguage(ownedSkus.get(i));
					}
						purchaseManager.close(PremiumActivity.this);

					AudioPackHelper audioPackHelper = new AudioPackHelper(PremiumActivity.this);
					audioPackHelper.initialize(PremiumActivity.this);

					for (int i = 0; i < ownedSkus.size(); i++) {
							audioPackHelper.addLanguage(ownedSkus.get(i));
					}
						audioPackHelper.close(PremiumActivity.this);

				} else if (selectedSku.equals("com.seltavik.ld.lang.convert_base_language")) {

					LanguageDatabase.getInstance(PremiumActivity.this)
							.changeTargetLanguage(LanguageDatabase
									.getInstance(PremiumActivity.this).getKeyTypeIdByName("ENGLISH"), PremiumActivity.this);

					LanguageDatabase.getInstance(PremiumActivity.this)
							.changeDefaultLanguage(LanguageDatabase
									.getInstance(PremiumActivity.this).getKeyTypeIdByName("HINDI"), PremiumActivity.this);
					
					prefsEditor.putBoolean("isTargetPurchased", true);
					prefsEditor.putBoolean("calling_for_target_language", true);
					prefsEditor.putBoolean("calling for base language", true);
					prefsEditor.commit();

				} else if (selectedSku.equals("com.seltavik.ld.lang.removeads")) {
					prefsEditor.putBoolean("isPremium", true);
					prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
					prefsEditor.commit();

				} else if (selectedSku.equals("android.test.purchased")) {
					// Test SKU: apply whichever package was requested

					if (globalPurchase) {
						prefsEditor.putBoolean("to_check_inapp_for_global_package", true);
						prefsEditor.putBoolean("isPremium", true);
						prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
						prefsEditor.putBoolean("isTargetPurchased", true);
						prefsEditor.commit();

						PurchaseManager purchaseManager = new PurchaseManager(PremiumActivity.this);
						purchaseManager.loadPurchases(PremiumActivity.this);
						for (int i = 0; i < ownedSkus.size(); i++) {
								purchaseManager.addLanguage(ownedSkus.get(i));
						}
							purchaseManager.close(PremiumActivity.this);

						AudioPackHelper audioPackHelper = new AudioPackHelper(PremiumActivity.this);
						audioPackHelper.initialize(PremiumActivity.this);

						for (int i = 0; i < ownedSkus.size(); i++) {
								audioPackHelper.addLanguage(ownedSkus.get(i));
						}
							audioPackHelper.close(PremiumActivity.this);

					} else if (convertLanguagePurchase) {

						LanguageDatabase.getInstance(PremiumActivity.this).changeTargetLanguage(
								LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("ENGLISH"), PremiumActivity.this);

						LanguageDatabase.getInstance(PremiumActivity.this).changeDefaultLanguage(
								LanguageDatabase.getInstance(PremiumActivity.this).getKeyTypeIdByName("HINDI"), PremiumActivity.this);
						
						prefsEditor.putBoolean("isTargetPurchased", true);
						prefsEditor.putBoolean("calling_for_target_language", true);
						prefsEditor.putBoolean("calling for base language", true);
						prefsEditor.commit();

					} else if (removeAdsPurchase) {
						prefsEditor.putBoolean("isPremium", true);
						prefsEditor.putBoolean("to_check_remove_ads_inapp", true);
						prefsEditor.commit();

					}
				}

				Intent mainActivity = new Intent().setClass(PremiumActivity.this, SplashActivity.class);
				mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mainActivity);

				finish();
				}
			}
		}
	};

	/**
	 * Shared by setup, inventory and purchase failures to show the localized in-app problem
	 * message.
	 */
	void showProblemAlert() {
		AppHelper.showMessageAlert(labels.get("msgInAppProblem"), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only users without the remove-ads flag get another ad load here; any exception is
		// printed and ignored.
		if (prefs != null && prefs.getBoolean("to_check_remove_ads_inapp", false) == false) {
			try {
				interstitialAd7.loadAd(adRequest);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Log.d(logTag, "Destroying helper.");
		// The null check covers an onCreate that returned before the helper was built.
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		billingHelper = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when the result belongs to its purchase flow; other
		// results go to the default handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never calls super; the page closes through an explicit finish, or through the ad's
		// close callback when an ad is shown.
		SharedPreferences.Editor prefsEditor = prefs.edit();

		if (prefs.getBoolean("isPremium", false) == false) {

			// Example: with counter 2 and a loaded ad, the ad is shown and the counter reset to 0,
			// so the next visit counts 1 and builds no ad. With the ad not loaded, the counter
			// goes to 3 and the page closes, so the next visit builds the ad again.
			if (interstitialCounter >= 2) {
				try {
					if (interstitialAd7 != null) {
						if (interstitialAd7.isLoaded()) {
							interstitialAd7.show();

							// The reset happens when the ad is shown, not when it is closed.
							prefsEditor.putInt("for_inapp_interstitial_counter", 0);
							prefsEditor.commit();

						} else {
							interstitialCounter = prefs.getInt("for_inapp_interstitial_counter", 0);
							interstitialCounter++;

							prefsEditor.putInt("for_inapp_interstitial_counter", interstitialCounter);
							prefsEditor.commit();

							finish();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
}
