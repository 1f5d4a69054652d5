/*
 * Builds the navigation drawer that subclasses share: setupNavigation reads the FirebaseAuth user,
 * fills the drawer header, sets every menu title from the map returned by loadLanguageStrings, and
 * attaches one item listener that starts the matching screen or intent. Sign-in goes through
 * FirebaseUI under request code 990, and onActivityResult then writes the user's profile and an
 * app entry to Firestore in one batch and refreshes the header; request code 815 counts
 * contributions toward a rate prompt. syncCrossApp starts a background cross-app sync, then fills
 * up to five promoted drawer slots from featuredApps and may show a flyer dialog. The preferences,
 * navMenu, header views, featuredApps and flyer state are static, so each call to setupNavigation
 * overwrites them for every instance.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.seltavik.ld.lang.application.GlobalApplication;
import com.seltavik.ld.lang.model.CollectionItem;
import com.seltavik.ld.lang.model.CrossApp;
import com.seltavik.ld.lang.model.CrossAppUsed;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.callback.ActionCallbacks;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.service.SyncCrossAppFirebaseService;
import com.seltavik.ld.lang.utils.FavouriteSyncTask;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Subclasses must call setupNavigation during onCreate, after setting a layout with drawer_layout
 * and nav_view. Until then drawerToggle is null, and onPostCreate and onOptionsItemSelected
 * dereference it whenever drawerToggleEnabled is true.
 */
@SuppressLint("NewApi")
public class ActionBarWithNavigationActivity extends ActionBarPopupActivity {

	private Toolbar toolbar;
	/**
	 * Copy of SP_CONTRIBUTE_APPIRATER_COUNTER, read after the contribute dialog returns; a value
	 * of 2 or more triggers the rate dialog and resets the stored counter to 0.
	 */
	private int contributeCounter;
	private NavigationView navigationView;
	/**
	 * Id of the last drawer item that recorded itself in the item listener; static, so it outlives
	 * any single activity. The five featured slots, get_in_touch and logout never write it.
	 */
	private static int lastMenuItemId;

	/**
	 * Assigned in setupNavigation from a fixed private preferences file; changing that file name
	 * starts from an empty store and drops the stored counters, premium flags and sign-in flags.
	 */
	public static SharedPreferences prefs;
	/**
	 * Single shared editor; every write in this class is followed by apply, which is what makes
	 * the new value visible through prefs.
	 */
	public static SharedPreferences.Editor prefsEditor;

	/**
	 * First header layout of the drawer, holding the sign-in text and the avatar image.
	 */
	private View navHeaderView;
	/**
	 * Static, so the sign-in result and the logout dialog can update it; it shows the display name
	 * when a user is signed in, and the clickable lblSignIn label when not.
	 */
	public static TextView navHeaderText;
	/**
	 * Avatar loaded with Picasso from the user's photo URL, or the user_pic drawable when there is
	 * no user or no photo.
	 */
	public static ImageView navHeaderImage;

	private FirebaseAuth firebaseAuth;
	/**
	 * Snapshot of the current user, taken in setupNavigation and replaced only by a successful
	 * sign-in result; the logout dialog reads this snapshot rather than FirebaseAuth.
	 */
	private FirebaseUser firebaseUser;

	/**
	 * Every cross-app row read from UserDatabase after a sync; syncCrossApp starts a sync only
	 * while this is still null.
	 */
	private ArrayList<CrossApp> allApps;
	/**
	 * Featured apps in database order, feeding the slots more_app1 to more_app5; static, so a
	 * drawer built later in the process can fill its slots at once without another sync.
	 */
	private static ArrayList<CrossApp> featuredApps = new ArrayList<>();
	/**
	 * The five slot items in the order more_app1 to more_app5, rebuilt on each updateMoreAppsMenu
	 * call; the Picasso icon callbacks index into it by slot position.
	 */
	private ArrayList<MenuItem> moreAppMenuItems;
	/**
	 * Static drawer menu, assigned in setupNavigation and again in updateMoreAppsMenu.
	 */
	public static Menu navMenu;
	/**
	 * Apps flagged as flyers; showFlyerDialog picks one of them at random.
	 */
	private ArrayList<CrossApp> promotedApps;

	public DrawerLayout drawerLayout;
	/**
	 * Created near the end of setupNavigation and null before it.
	 */
	private ActionBarDrawerToggle drawerToggle;

	/**
	 * Label map from loadLanguageStrings, keyed by names such as lblSignIn; HashMap.get returns
	 * null for a key it does not hold.
	 */
	private HashMap<String, String> labels2;
	/**
	 * Must be true only when the options menu contains action_search, because onPrepareOptionsMenu
	 * calls setVisible on the result of findItem for that id.
	 */
	public boolean searchEnabled = false;
	/**
	 * Gates every use of drawerToggle in option handling and in the state sync.
	 */
	public boolean drawerToggleEnabled = true;
	private boolean showMenuItems = true;

	/**
	 * When true, onPrepareOptionsMenu hides every options item except action_search and
	 * language_selection.
	 */
	public boolean menuHidden = false;
	/**
	 * Set before the first flyer decision; while it stays true, onPostExecute skips the flyer step
	 * entirely.
	 */
	public static boolean flyerShown = false;
	/**
	 * Number of eligible runs to skip before a flyer shows, taken from the first cross-app row;
	 * with 0, the counter check 0 < 0 fails and the flyer shows on the first run.
	 */
	public static int flyerInterval = 0;
	/**
	 * Taken from getFactfileInterval of the first cross-app row after each sync.
	 */
	public static int crossAppInterval = 0; 

	int pendingCount = 0;

	public ActionBarWithNavigationActivity(boolean flag) {
		super(flag);
	}

	public ActionBarWithNavigationActivity() {
		
	}

	/**
	 * The drawer toggle handles the home button; when it consumes the item, the method returns
	 * here so the superclass does not act on the same tap.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (drawerToggleEnabled && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * syncState runs after the instance state has been restored, so the drawer indicator matches
	 * whether the drawer came back open or closed.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggleEnabled) {
			drawerToggle.syncState();
		}
	}

	public void onSetupComplete(){

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Title for the rate item; exclamation marks are replaced with spaces when
	 * TargetSelectionDialog.targetChanged is set.
	 */
	private String rateAppLabel = "";
	/**
	 * Steps run in a fixed order: prefs and labels2 are loaded before any header or menu text is
	 * set, the item listener is attached before the toggle is built, and syncCrossApp runs last,
	 * so its callback finds navMenu and prefsEditor already assigned.
	 */
	public void setupNavigation() {

		prefs = this.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

		prefsEditor = prefs.edit();

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		navigationView = (NavigationView) findViewById(R.id.nav_view);


		// Index 0 requires the NavigationView to declare at least one header layout.
		navHeaderView =  navigationView.getHeaderView(0);
		navHeaderText =  (TextView) navHeaderView.findViewById(R.id.nav_header_textView);
		navHeaderImage =  (ImageView) navHeaderView.findViewById(R.id.nav_header_imageView);;

		firebaseAuth = FirebaseAuth.getInstance();
		// Null when nobody is signed in; the branches below choose the header content from it.
		firebaseUser = firebaseAuth.getCurrentUser();


		labels2 = loadLanguageStrings();
		if(firebaseUser!=null){
			navHeaderText.setText(firebaseUser.getDisplayName());
			if(firebaseUser.getPhotoUrl()!=null){
				URL url = null;
				try {
					// A malformed photo URL leaves url null, and String.valueOf then hands Picasso
					// the text "null" instead of failing here.
					url = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				Picasso.with(ActionBarWithNavigationActivity.this).load(String.valueOf(url)).into(navHeaderImage);
			}
			else {
				navHeaderImage.setImageResource(R.drawable.user_pic);
			}
			// The header text is disabled for a signed-in user, so tapping the name does nothing;
			// only the signed-out state turns it into a sign-in button.
			navHeaderText.setClickable(false);
			navHeaderText.setEnabled(false);
		}
		else {
			navHeaderText.setText(labels2.get("lblSignIn"));
			navHeaderText.setClickable(true);
			navHeaderText.setEnabled(true);
			navHeaderImage.setImageResource(R.drawable.user_pic);
		}


		// Reads FirebaseAuth live rather than the cached firebaseUser, so a header tap starts
		// sign-in whenever no user is signed in at that moment; when there is no network it only
		// shows a toast.
		navHeaderText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AppHelper.isNetworkAvailable(getApplicationContext())) {
					if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						startSignIn();
					}
					else {
						drawerLayout.closeDrawers();
					}
				}
				else {
					AppHelper.showStyledToastWithDuration(getApplicationContext(),labels2.get("msgInternetErrorAlert"),Toast.LENGTH_SHORT);
				}
			}
		});

		rateAppLabel = AppHelper.capitalizeFirstLetter(labels2.get("lblSettingRateApp"));
		if(TargetSelectionDialog.targetChanged){
			rateAppLabel = rateAppLabel.replace("!", " ");
		}



		System.out.println("rate :"+rateAppLabel);
		navMenu =  navigationView.getMenu();
		// Logout is visible only if a user was signed in when this ran; onActivityResult and the
		// logout dialog change it later.
		if(firebaseUser == null)
			navMenu.findItem(R.id.logout).setVisible(false);
		else
			navMenu.findItem(R.id.logout).setVisible(true);
		// Be Pro is hidden only when both to_check_remove_ads_inapp and isPremium are true; if
		// either is false it stays visible.
		if (prefs.getBoolean("to_check_remove_ads_inapp", false)) {
			if(prefs.getBoolean("isPremium", false))
				navMenu.findItem(R.id.bepro).setVisible(false);
		}
		// Titles come from labels2, so they follow the selected language; the rate item uses the
		// prepared rateAppLabel instead of being capitalised here.
		navMenu.findItem(R.id.category).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblCategories")));
		navMenu.findItem(R.id.quick_list).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblQuickListIcon")));
		navMenu.findItem(R.id.potpourri).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblPotpourriTitle")));
		navMenu.findItem(R.id.game).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblGameIcon")));
        navMenu.findItem(R.id.edubank).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblFavouriteIcon")));
        navMenu.findItem(R.id.switch_lingo).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSwitchLanguageIcon")));
        navMenu.findItem(R.id.setting).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSettings")));
        navMenu.findItem(R.id.contribute).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblContribute")));
        navMenu.findItem(R.id.more_app).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblCrossPromotion")));
        navMenu.findItem(R.id.feedback).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblLetConnect")));
        navMenu.findItem(R.id.rate).setTitle(rateAppLabel);
        navMenu.findItem(R.id.share).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSettingShareApp")));
        navMenu.findItem(R.id.get_in_touch).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSettingGetInTouch")));
        navMenu.findItem(R.id.logout).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSignOut")));
        navMenu.findItem(R.id.send_feedback).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblSendFeedback")));
        navMenu.findItem(R.id.title_more_app).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblTitleMoreApps")));
        navMenu.findItem(R.id.bepro).setTitle(AppHelper.capitalizeFirstLetter(labels2.get("lblBePro")));


		// One listener serves every drawer item; after the switch the drawers close and the method
		// returns false, so NavigationView does not mark the tapped item as checked.
		navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {


                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        Intent i;
                        switch (id) {

                            case R.id.setting:

                                lastMenuItemId = R.id.setting;
                                FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer setting button clicked");

									i = new Intent(ActionBarWithNavigationActivity.this,
											SettingsActivity.class);
									// SINGLE_TOP reuses the settings screen when it is already on
									// top instead of stacking a second copy.
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);

                                break;

                            case R.id.share:
                                lastMenuItemId = R.id.share;
                                FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer share button clicked");


								// Sharing checks the network first; the shared text is the app's
								// store link, and the chooser title comes from lblSharingTitle.
								if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
									i = new Intent(Intent.ACTION_SEND);
									i.setType("text/plain");

									i.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											"Learn Haitian Creole not only helped me in learning a new language but opened new doors for communication too! ");
									i.putExtra(android.content.Intent.EXTRA_TEXT,
											"https://play.google.com/store/apps/details?id=com.languageapp.haitian");
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(Intent.createChooser(i, labels2.get("lblSharingTitle")));
								}
								else {
									Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
									toast.show();
								}


                                break;

                            case R.id.bepro:
                                lastMenuItemId = R.id.bepro;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer bepro button clicked");
                            ActionBarHomeActivity.secondaryFontEnabled = true;
                            // The upgrade screen receives fromPage set to Settings even when it is
                            // opened from the drawer.
                            i = new Intent(ActionBarWithNavigationActivity.this, NewUpgradeDialog.class);
                            i.putExtra("fromPage", "Settings");
                            startActivity(i);

                            break;

                            case R.id.category:
                            lastMenuItemId = R.id.category;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer QuickList clicked");
                            // The stored width decides the home screen: 600 or more opens
                            // SingleTabActivity, and anything lower, including the default 0 when
                            // no width was stored, opens HomePhoneActivity. CLEAR_TOP with
                            // SINGLE_TOP returns to an existing home instance and drops the
                            // screens above it.
                            if (prefs.getInt("screenWidth", 0) >= 600) {
                                i = new Intent(ActionBarWithNavigationActivity.this, SingleTabActivity.class);

                            } else {
                                i = new Intent(ActionBarWithNavigationActivity.this, HomePhoneActivity.class);
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;

                            case R.id.quick_list:
                            lastMenuItemId = R.id.quick_list;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer QuickList clicked");
                            // The staples screen opens only if the language database has user
                            // categories or the user database has categories with words for the
                            // stored dbName; otherwise the tap only closes the drawer.
                            if (LanguageDatabase.getInstance(ActionBarWithNavigationActivity.this).getUserCategories().size()>0 ||
                                    UserDatabase.getInstance(ActionBarWithNavigationActivity.this).getCategoriesWithWords(prefs.getString("dbName",
                                            "pkg_iLP_ldprodlangpkg")).size()>0) {

                                i = new Intent(ActionBarWithNavigationActivity.this, StaplesActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);

                            }
                            break;

                            case R.id.potpourri:
                            lastMenuItemId = R.id.potpourri;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer Potpurri button clicked");
                            i = new Intent(ActionBarWithNavigationActivity.this, PotpurriActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            break;

                            case R.id.switch_lingo:
                            lastMenuItemId = R.id.switch_lingo;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer SwitchLingo button clicked");
                            i = new Intent(ActionBarWithNavigationActivity.this, SwitchLingo.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            break;

                            case R.id.game:
                            lastMenuItemId = R.id.game;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer Game button clicked");

                            i = new Intent(ActionBarWithNavigationActivity.this, GameActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            break;

                            case R.id.edubank:
                            lastMenuItemId = R.id.edubank;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer favorite button clicked");

                            // Favourites for the fixed database name decide the path: a non-empty
                            // list opens FavouriteActivity, and an empty list with nobody signed
                            // in shows the empty-favourites toast.
                            ArrayList<Word> dataList = UserDatabase.getInstance(ActionBarWithNavigationActivity.this)
                                    .getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");

                            if (dataList.size()!=0){
                                i = new Intent(ActionBarWithNavigationActivity.this, FavouriteActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(i);
                            }
                            else {
                                // For a signed-in user with no local favourites, FavouriteSyncTask
                                // starts in the background, but the list checked next is the one
                                // read before the task ran, so this tap shows the empty-favourites
                                // toast.
                                if(FirebaseAuth.getInstance().getCurrentUser()!=null){
                                    //sync favourite firebase db
                                    prefsEditor.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN",false).apply();
                                    if(!prefs.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN",false)){
                                        new FavouriteSyncTask(ActionBarWithNavigationActivity.this).execute();
                                        if (dataList.size()!=0){
                                            i = new Intent(ActionBarWithNavigationActivity.this, FavouriteActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(i);
                                        }
                                        else {
                                            AppHelper.showStyledToastWithDuration(ActionBarWithNavigationActivity.this
                                                    ,labels2.get("msgFavoriteEmptyAlert")
                                                    , Toast.LENGTH_LONG);
                                        }
                                    }

                                }
                                else {
                                    AppHelper.showStyledToastWithDuration(ActionBarWithNavigationActivity.this
                                            ,labels2.get("msgFavoriteEmptyAlert")
                                            , Toast.LENGTH_LONG);
                                }

                            }
                            break;

                            case R.id.more_app:
                            lastMenuItemId = R.id.more_app;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer more_app button clicked");

								if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
									// Opens the developer's store listing in a Custom Tab, with
									// the toolbar coloured from bg_action_bar and title_color and
									// the page title shown.
									CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
									//set toolbar colors before invoking build()
									builder.setToolbarColor(ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.bg_action_bar));
									builder.setSecondaryToolbarColor(ContextCompat.getColor(ActionBarWithNavigationActivity.this, R.color.title_color));
									builder.setShowTitle(true);
									CustomTabsIntent customTabsIntent = builder.build();
									customTabsIntent.launchUrl(ActionBarWithNavigationActivity.this, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
								}
								else {
									Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
									toast.show();
								}

                            break;

                            // Slots more_app1 to more_app5 map to featuredApps indices 0 to 4.
                            // Each slot checks the list size first, so a tap before any sync, or
                            // on a slot past the end of the list, does nothing. An exception from
                            // a bad store URL or a missing handler is printed and swallowed.
                            case R.id.more_app1:
                            if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                try {
                                    if (featuredApps != null && featuredApps.size() >= 1) {
                                        i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(featuredApps.get(0).getAppStoreUrl()));
                                        startActivity(i);
                                        FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this)
                                                .logEventWithValue("Featured clicked",
                                                        featuredApps.get(0).getAppName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                            }
                            break;

                            // Same as more_app1, using index 1; with one featured app, the size
                            // check 1 >= 2 fails and the tap does nothing.
                            case R.id.more_app2:
                            if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                try {
                                    if (featuredApps != null && featuredApps.size() >= 2) {
                                        i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(featuredApps.get(1).getAppStoreUrl()));
                                        startActivity(i);
                                        FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this)
                                                .logEventWithValue("Featured clicked",
                                                        featuredApps.get(1).getAppName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                            }
                            break;

                            case R.id.more_app3:
                            if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                try {
                                    if (featuredApps != null && featuredApps.size() >= 3) {
                                        i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(featuredApps.get(2).getAppStoreUrl()));
                                        startActivity(i);
                                        FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this)
                                                .logEventWithValue("Featured clicked",
                                                        featuredApps.get(2).getAppName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                            }
                            break;

                            case R.id.more_app4:
                            if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                try {
                                    if (featuredApps != null && featuredApps.size() >= 4) {
                                        i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(featuredApps.get(3).getAppStoreUrl()));
                                        startActivity(i);
                                        FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this)
                                                .logEventWithValue("Featured clicked",
                                                        featuredApps.get(3).getAppName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                            }
                            break;

                            case R.id.more_app5:
                            if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
                                try {
                                    if (featuredApps != null && featuredApps.size() >= 5) {
                                        i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(featuredApps.get(4).getAppStoreUrl()));
                                        startActivity(i);
                                        FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this)
                                                .logEventWithValue("Featured clicked",
                                                        featuredApps.get(4).getAppName());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
                                toast.show();
                            }
                            break;

                            case R.id.send_feedback:
                            lastMenuItemId = R.id.send_feedback;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer send feedback button clicked");
								if(AppHelper.isNetworkAvailable(getApplicationContext())) {
									Intent feedback_i = new Intent(
											Intent.ACTION_SEND);
									feedback_i.putExtra(
											Intent.EXTRA_EMAIL,
											new String[]{"support@languageapp.example"});
									feedback_i.putExtra(
											Intent.EXTRA_SUBJECT,
											"Learn Haitian Creole");
									// The message/rfc822 type narrows the chooser to email
									// handlers; the recipient and the subject are fixed.
									feedback_i.setType("message/rfc822");
									startActivity(Intent.createChooser(
											feedback_i, "Send Email"));
								}
							else {
								Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
								toast.show();
							}

                            break;

                            case R.id.contribute:
                            lastMenuItemId = R.id.contribute;
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer contribute button clicked");
                            i = new Intent(ActionBarWithNavigationActivity.this, ContributeDialog.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Started for a result under request code 815, so that
                            // onActivityResult can count the contribution toward the rate prompt.
                            startActivityForResult(i, 815);
                            break;

                            case R.id.rate:
                            lastMenuItemId = R.id.rate;
								if(AppHelper.isNetworkAvailable(getApplicationContext())) {
									i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri
											.parse("https://play.google.com/store/apps/details?id=com.languageapp.haitian"));
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(i);
									// The event is logged only after the store page intent has
									// started, so offline taps are not counted.
									FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Rate this app Button Clicked.");
								}
								else {
									Toast toast =	Toast.makeText(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
									toast.show();
								}

                            break;

                            case R.id.get_in_touch:
                            // Shown as a bottom sheet fragment, so the current activity stays in
                            // place behind it.
                            ContactUsSheet sheet = new ContactUsSheet();
                            sheet.show(getSupportFragmentManager(),"bottom sheet");
                            FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEvent("Footer FeedBack button clicked");
                            break;

                            case R.id.logout:

                            // The confirmation dialog appears after the drawer closes; Cancel only
                            // dismisses it, and Sign Out does the real work.
                            new AlertDialog.Builder(ActionBarWithNavigationActivity.this)
                                    .setTitle(labels2.get("lblSureToSignOut"))
                                    .setMessage(labels2.get("lblMsgSignOut"))
                                    .setNegativeButton(labels2.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton(labels2.get("lblSignOut"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
											// Offline, sign-out is refused with a toast and the
											// user stays signed in.
											if(AppHelper.isNetworkAvailable(ActionBarWithNavigationActivity.this)) {
												FirebaseAuth.getInstance().signOut();
												// This check uses the firebaseUser snapshot, which
												// signOut does not clear, so it passes for anyone
												// who was signed in at setup or by a later sign-in
												// result.
												if(firebaseUser!=null){
													navHeaderText.setText(labels2.get("lblSignIn"));
													navHeaderText.setClickable(true);
													navHeaderText.setEnabled(true);
												}
												navHeaderImage.setImageResource(R.drawable.user_pic);
												navMenu.findItem(R.id.logout).setVisible(false);
												ActionBarHomeActivity.altFontEnabled = false;
												// Overwrites the stored contribute user id with a
												// fixed value once the user signs out.
												prefsEditor.putString("user_id_for_contribute", "abcd").apply();
												// Deletes the local favourite tags through onReset
												// before any navigation happens.
												onReset();
												dialog.dismiss();
												// If neither home screen is visible, the home screen
												// for this width starts with NEW_TASK and CLEAR_TOP;
												// if one is visible, the user stays on the current
												// screen.
												if (!HomePhoneActivity.isVisible && !SingleTabActivity.isVisible) {
													Intent i;
													if (prefs.getInt("screenWidth", 0) >= 600) {
														i = new Intent(ActionBarWithNavigationActivity.this, SingleTabActivity.class);
													} else {
														i = new Intent(ActionBarWithNavigationActivity.this, HomePhoneActivity.class);
													}
													i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivity(i);
												}
											}
											else{
												AppHelper.showStyledToastWithDuration(getApplicationContext(),labels2.get("msgInternetErrorAlert"), Toast.LENGTH_SHORT);
											}


                                        }
                                    })
                                    .show();

                            break;

                            default:
                            break;
                        }

                        //close navigation drawer
                        drawerLayout.closeDrawers();

                        return false;
                    }


                });


		// Links the toolbar's navigation button to the drawer; both callbacks invalidate the
		// options menu so that onPrepareOptionsMenu can hide search while the drawer is open.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close) {

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};

		// Set the drawer toggle as the DrawerListener
		drawerLayout.addDrawerListener(drawerToggle);

		// Featured apps from an earlier sync in this process fill the slots at once, because
		// syncCrossApp skips a new sync once GlobalApplication marks one as synced or running.
		if (navMenu != null) {
			if (featuredApps.size() > 0) {
				updateMoreAppsMenu(featuredApps);
			}
		}
		syncCrossApp();
	}

	/**
	 * Deletes the key tag of every favourite word stored under the fixed database name; a null or
	 * empty list leaves the database unchanged.
	 */
	private void onReset() {
		ArrayList<Word> dataList = UserDatabase.getInstance(this)
				.getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				UserDatabase.getInstance(this)
						.deleteKeyTag(dataList.get(i).getId());
			}
		}
	}

	/**
	 * Launches FirebaseUI sign-in with Google as the only provider under request code 990, which
	 * onActivityResult handles. Any exception while building or starting the intent is printed,
	 * and the user stays signed out.
	 */
	public void startSignIn() {
		List<AuthUI.IdpConfig> providers = Arrays.asList(
				new AuthUI.IdpConfig.GoogleBuilder().build());

		try {
			startActivityForResult(
					AuthUI.getInstance()
							.createSignInIntentBuilder()
							.setAvailableProviders(providers)
							.setTosUrl("http://www.languageapp.example/terms.php")
							.setPrivacyPolicyUrl("http://www.languageapp.example/privacy.php")
							.setLogo(R.mipmap.ic_launcher)
							.setTheme(R.style.AppTheme)
							.build(),
					990);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs again after each supportInvalidateOptionsMenu call from the drawer toggle callbacks.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(searchEnabled){
			// The drawer state is read when the menu is rebuilt, so search hides while the drawer
			// is open and comes back once it closes.
			boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.START);

			menu.findItem(R.id.action_search).setVisible(!drawerOpen);
		}

		// Applied on every preparation, so a change to menuHidden takes effect at the next
		// invalidate.
		setMenuItemsVisible(menu, !menuHidden);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Skips the search and language items by comparing identity with findItem; if either id is
	 * absent, findItem returns null, no real item matches it, and every item is toggled.
	 */
	private void setMenuItemsVisible(Menu menu, boolean visible) {
		for (int i = 0; i < menu.size(); i++) {
			if(menu.getItem(i)!=menu.findItem(R.id.action_search) &&
					menu.getItem(i)!=menu.findItem(R.id.language_selection)) {
				menu.getItem(i).setVisible(visible);
			}
		}
	}

	/**
	 * Handles two request codes started from this class, 815 from the contribute dialog and 990
	 * from FirebaseUI sign-in; any other code gets only the superclass call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result counts, and the counter goes up only when the returned intent carries
		// contribute_counter set to true.
		if(requestCode == 815 && resultCode == RESULT_OK) {
			if(data!=null) {
				if(data.getBooleanExtra("contribute_counter", false)) {
					prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER",
							(prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0) + 1));
					prefsEditor.apply();
				}
			}
			// Example: the second counted contribution makes the counter 2; if dontShowAgain is
			// false and today is at or after day_to_stop_time, show_appriater is set, the counter
			// resets to 0 and the rate dialog opens. With a counter of 1, nothing happens.
			contributeCounter = prefs.getInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
			Long currentTime = AppHelper.getTodayMillis();
			Long lastTime = prefs.getLong("day_to_stop_time", 0);

			if (!prefs.getBoolean("dontShowAgain", false) && currentTime >= lastTime) {
				if (contributeCounter >= 2) {
					prefsEditor.putBoolean("show_appriater", true);
					prefsEditor.putInt("SP_CONTRIBUTE_APPIRATER_COUNTER", 0);
					prefsEditor.apply();
					AppHelper.showRateDialog(this, 3);
				}
			}
		}

		if(requestCode==990){
			if(resultCode==RESULT_OK){

				// The header is updated at once from the new user, and again when the Firestore
				// batch completes.
				if(firebaseAuth!=null){
					firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
					if(firebaseUser!=null){
						navMenu.findItem(R.id.logout).setVisible(true);
						navHeaderText.setText(firebaseUser.getDisplayName());
						//Set Image from Remote Url
						if(firebaseUser.getPhotoUrl()!=null){

								URL url = null;
							try {
								url = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							Picasso.with(ActionBarWithNavigationActivity.this)
									.load(String.valueOf(url))
									.into(navHeaderImage);
						}
						else {
							navHeaderImage.setImageResource(R.drawable.user_pic);
						}

						// Add entry in FireStore for firebase user
						prefsEditor.putString("FIREBASE_USER_ID",firebaseUser.getUid()).apply();
						// The app collection entry uses one fixed id, both inside the item and as
						// its document key under app_collection.
						CollectionItem collectionItem =
								new CollectionItem("167",
									"Learn Haitian Creole",
									"com.mediaagility.valleyoflanguages.haitiancreole",
									null
								);

						String key = 167+"";
						FirebaseFirestore db = FirebaseFirestore.getInstance();
						// A WriteBatch commits atomically, so the app_collection entry and
						// profile/login_info are either both written or both skipped.
						WriteBatch batch = db.batch();
						Map<String, Object> map = collectionItem.toMap();
						//Store App Collection
						batch.set(db.collection("user_detail").document(firebaseUser.getUid())
								.collection("app_collection")
								.document(key),map);

						//Store Login info
						FavouriteDocument favouriteDocument =
								new FavouriteDocument(
										firebaseUser.getUid(),
										firebaseUser.getDisplayName() ,
										firebaseUser.getEmail(),
										firebaseUser.getPhoneNumber(),
										String.valueOf(firebaseUser.getPhotoUrl()));

						// The photo field holds String.valueOf of the URI, so a user without a
						// photo gets the text "null" stored.
						Map<String, Object> loginMap = favouriteDocument.toMap();

						batch.set(db.collection("user_detail").
								document(firebaseUser.getUid()).
								collection("profile").
								document("login_info"),loginMap);

						try {
							// Commit the batch
							batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>() {
								// The listener is registered with this activity, so it is removed
								// if the activity stops before the commit finishes.
								@Override
								public void onComplete(Task<Void> task) {
									// Success disables the header tap and sets IS_FIREBASE_LOGIN;
									// failure clears that flag and shows the sign-in label again,
									// without signing the user out of FirebaseAuth.
									if (task.isSuccessful()) {
										if(firebaseUser.getDisplayName()!=null){
											navHeaderText.setText(firebaseUser.getDisplayName());
										}
										navHeaderText.setClickable(false);
										navHeaderText.setEnabled(false);
										if(firebaseUser.getPhotoUrl()!=null){

											URL url = null;
											try {
												url = new URL(String.valueOf(firebaseUser.getPhotoUrl()));
											} catch (MalformedURLException e) {
												e.printStackTrace();
											}
											Picasso.with(ActionBarWithNavigationActivity.this)
													.load(String.valueOf(url))
													.into(navHeaderImage);
										}
										else {
											navHeaderImage.setImageResource(R.drawable.user_pic);
										}
										prefsEditor.putBoolean("IS_FIREBASE_LOGIN",true).apply();
										System.out.println("Data saved for user");

									} else {
										prefsEditor.putBoolean("IS_FIREBASE_LOGIN",false).apply();
										navHeaderText.setText(labels2.get("lblSignIn"));
										navHeaderImage.setImageResource(R.drawable.user_pic);
										System.out.println("Data not saved :"+task.getException());
									}

								}
							});
						}catch (Exception e) {
							e.printStackTrace();
						}

						System.out.println("Sync Firebase Db for favourite while not logged");
						// The favourite sync starts at once, without waiting for the batch result.
						new FavouriteSyncTask(this).execute();
					}
				}
			}
			else {
				// A cancelled or failed sign-in clears IS_FIREBASE_LOGIN and puts the sign-in
				// label back in the header.
				prefsEditor.putBoolean("IS_FIREBASE_LOGIN",false).apply();
				navHeaderText.setText(labels2.get("lblSignIn"));
				System.out.println("Sign in failed, requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
			}
		}

	}

	/**
	 * GlobalApplication.crossAppSyncRunning is set before the service starts and cleared in
	 * onSecondAction, and crossAppSynced blocks further syncs once one has finished; together they
	 * keep a second call from starting a parallel sync.
	 */
	public void syncCrossApp(){
		if(allApps == null && !GlobalApplication.crossAppSynced && !GlobalApplication.crossAppSyncRunning){
			GlobalApplication.crossAppSyncRunning = true;
			SyncCrossAppFirebaseService.startSync(this,
					new Intent(this, SyncCrossAppFirebaseService.class), new ActionCallbacks() {
                        @Override
                        public void onFirstAction() {
                            GlobalApplication.crossAppSynced = false;
                        }

                        @Override
                        public void onSecondAction() {
                            GlobalApplication.crossAppSynced = true;
                            GlobalApplication.crossAppSyncRunning = false;
                            // The last-check time is written when the sync reports its second
                            // action, before the database is read.
                            prefsEditor.putLong("sp_cross_app_last_check_time",
                                    System.currentTimeMillis()).apply();
                            // Database reads run in the AsyncTask background method; the menu and
                            // dialog work waits for onPostExecute on the main thread.
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {

									// New list objects replace the old ones rather than clearing
									// them; a row that is both a flyer and featured lands in both
									// lists.
									featuredApps = new ArrayList<>();
									promotedApps = new ArrayList<>();

									allApps = new ArrayList<>();
                                    allApps = UserDatabase.getInstance(ActionBarWithNavigationActivity.this).getCrossApps();

                                    // Rows are split by their flags; a row with neither flag stays
                                    // only in allApps.
                                    for (CrossApp crossApp : allApps){
										if(crossApp.isFlyer())
											promotedApps.add(crossApp);
										if(crossApp.isFeatured())
											featuredApps.add(crossApp);
									}

									// Both intervals come from the first app. With no cross-app
									// rows they keep their current values.
									if (allApps.size() > 0) {
										flyerInterval = allApps.get(0).getFlyerInterval();
										crossAppInterval = allApps.get(0).getFactfileInterval();
									}

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoEid) {

                                    // updateMoreAppsMenu looks up nav_view in this activity again,
                                    // so the slots refreshed are those of the instance that
                                    // started the sync.
                                    if (navMenu != null) {
                                        if (featuredApps.size() > 0) {

											updateMoreAppsMenu(featuredApps);
                                        }
                                    }

									// flyerShown is set before the counter is used, so later syncs
									// skip this block while it stays true, and
									// to_check_remove_ads_inapp disables flyers entirely. Example
									// with an interval of 2: the counter goes 0 to 1, then 1 to 2
									// on the next eligible run, and the third run finds 2 not
									// below 2, shows the flyer and resets the counter to 0.
									if(promotedApps.size()>0 && !flyerShown) {
										flyerShown = true;
										if(!prefs.getBoolean("to_check_remove_ads_inapp", false)){
											System.out.println("Flyer interval count:"+prefs.getInt("SP_APP_FLYER_COUNTER",0));
											//Show Promotion
											if(prefs.getInt("SP_APP_FLYER_COUNTER",0)<flyerInterval){
												System.out.println("Flyer interval below");
												prefsEditor.putInt("SP_APP_FLYER_COUNTER",
														prefs.getInt("SP_APP_FLYER_COUNTER",0)+1).apply();

											}
											else {
												System.out.println("Flyer called");
												showFlyerDialog(promotedApps);
												prefsEditor.putInt("SP_APP_FLYER_COUNTER",
														0).apply();

											}
										}

									}

									super.onPostExecute(aVoEid);
                                }
                            }.execute();
                        }

                        @Override
                        public void onThirdAction() {

                        }
                    });
		}
	}

	/**
	 * Shows a dialog with one promoted app's flyer image. The dialog can be cancelled only after
	 * Glide reports the image ready, and it dismisses itself if loading fails. Nothing appears
	 * when currentActivity is null, the list is empty, or the chosen app has no flyer URL.
	 */
	public void showFlyerDialog(ArrayList<CrossApp> promotedApps){
		//Show Flyer
		if(currentActivity!=null && (promotedApps!=null && promotedApps.size()>0)){
			// The index comes from AppHelper.randomInRange with bounds 0 and size - 1.
			final CrossApp app = promotedApps.get(AppHelper.randomInRange(0,promotedApps.size()-1));

			final Dialog dialog = new Dialog(ActionBarWithNavigationActivity.this);

			dialog.setContentView(R.layout.dialog_app_flyer);

			ImageView close = (ImageView)dialog.findViewById(R.id.cross);
			ImageView flyerImage = (ImageView)dialog.findViewById(R.id.flyer);
			final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);
			// The spinner stays until Glide reports either success or failure.
			progressBar.setVisibility(View.VISIBLE);

			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEventWithValue("Flyer clicked", "Flyer close");
					dialog.dismiss();
				}
			});

			// A tap dismisses the dialog first, then opens the store URL once checkNetwork passes,
			// and records the click on a new single-thread executor so the database write stays
			// off the main thread.
			flyerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					try {

						if(AppHelper.checkNetwork(ActionBarWithNavigationActivity.this,true, null)) {
							if(app!=null) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(app.getAppStoreUrl()));
								startActivity(i);
								FirebaseEventTracker.getInstance(ActionBarWithNavigationActivity.this).logEventWithValue("Flyer clicked",
										app.getAppName());
								dialog.dismiss();
                                Executors.newSingleThreadExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        postFlyerClick(app);
                                    }
                                });

							}
						}

					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// A null or blank flyer URL skips the show call, so the dialog is built but never
			// displayed.
			String gifUrl = app.getFlyerUrl();
			if(gifUrl!=null && !gifUrl.trim().equalsIgnoreCase("")){
				// several flyers may be given separated by '|'; pick one at random
				if(gifUrl.contains("|")){
					// split takes a regular expression, so the pipe is escaped; for example, a|b|c
					// gives three candidates, and the index is drawn with bounds 0 and 2.
					String[] flyers = gifUrl.split("\\|");
					gifUrl = flyers[AppHelper.randomInRange(0,flyers.length-1)];
				}
				System.out.println("Flyer app:"+app.getAppName()+" url:"+gifUrl);

				// DiskCacheStrategy NONE keeps Glide from storing the flyer on disk, so each
				// showing fetches it again. Both listener methods return false, which lets Glide
				// still deliver the image or the error to the target.
				com.bumptech.glide.Glide.with(getApplicationContext()).load(gifUrl)
						.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model,
									com.bumptech.glide.request.target.Target<Drawable> target,
									boolean isFirstResource) {
								System.out.println("Flyer gif load failed");
								if(dialog!=null) {
									progressBar.setVisibility(View.GONE);
									dialog.dismiss();
								}
								return false;
							}
		
							@Override
							public boolean onResourceReady(Drawable resource,
									Object model,
									com.bumptech.glide.request.target.Target<Drawable> target,
									com.bumptech.glide.load.DataSource dataSource,
									boolean isFirstResource) {
								System.out.println("Flyer gif loaded");
								if(progressBar!=null)
									progressBar.setVisibility(View.GONE);
								if(dialog!=null)
									dialog.setCancelable(true);
								return false;
							}
		
						}).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(flyerImage);

				// The dialog cannot be cancelled until the image is ready, so back presses and
				// outside taps cannot close a blank dialog; the close button still works.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}

	/**
	 * Records the clicked app in the used table by deleting any entry with the same app id and
	 * then inserting a new one. It runs on the executor thread, and any error is only printed.
	 */
	private void postFlyerClick(CrossApp app) {
		System.out.println("Post flyer click call");

        if(app != null){
            try {
                CrossAppUsed crossApp = new CrossAppUsed();
                crossApp.setAppId(app.getAppId());
                crossApp.setAppName(app.getAppName());
                crossApp.setAppStoreUrl(app.getAppStoreUrl());
                UserDatabase.getInstance(this).deleteCrossAppUsed(crossApp.getAppId());
                UserDatabase.getInstance(this).insertCrossAppUsed(crossApp);
            }
			catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	/**
	 * Hides all five slots, then shows one slot per featured app in order, at most five. For
	 * example, two apps make more_app1 and more_app2 visible with their names and leave slots 3 to
	 * 5 hidden. Titles and visibility change at once, while icons arrive later through Picasso.
	 */
	private void updateMoreAppsMenu(ArrayList<CrossApp> items) {

		// Refreshes navigationView and the static navMenu from this activity's own layout before
		// touching the slots.
		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navMenu = navigationView.getMenu();

		try {

			moreAppMenuItems = new ArrayList<MenuItem>();
			moreAppMenuItems.add(navMenu.findItem(R.id.more_app1));
			moreAppMenuItems.add(navMenu.findItem(R.id.more_app2));
			moreAppMenuItems.add(navMenu.findItem(R.id.more_app3));
			moreAppMenuItems.add(navMenu.findItem(R.id.more_app4));
			moreAppMenuItems.add(navMenu.findItem(R.id.more_app5));

			for (int i = 0; i < moreAppMenuItems.size(); i++) {
				// The null checks cover a menu layout that lacks one of the slot ids.
				if(moreAppMenuItems.get(i)!=null)
					moreAppMenuItems.get(i).setVisible(false);
			}

			if (items != null) {
				for (int i = 0; i < moreAppMenuItems.size() && i < items.size(); i++) {
					if(moreAppMenuItems.get(i)!=null) {
						moreAppMenuItems.get(i).setTitle(items.get(i).getAppName());

						String iconUrl = items.get(i).getAppLogoUrl();
						// An item with a null or blank logo URL keeps whatever icon the menu item
						// already has.
						if(iconUrl!=null && !iconUrl.trim().equalsIgnoreCase("")){

							final int index = i;
							// The more_apps placeholder shows while the icon loads and is set
							// again if the download fails.
							Picasso.with(getApplicationContext())
									.load(iconUrl)
									.placeholder(R.drawable.more_apps)
									.into(new Target() {

								@Override
								public void onBitmapLoaded(Bitmap arg0,
											  Picasso.LoadedFrom arg1) {
									moreAppMenuItems.get(index).setIcon(new BitmapDrawable(getResources(), arg0));
								}

								@Override
								public void onBitmapFailed(Drawable arg0) {
									moreAppMenuItems.get(index).setIcon(R.drawable.more_apps);
								}

								@Override
								public void onPrepareLoad(Drawable arg0) {
								}
							});
						}
						moreAppMenuItems.get(i).setVisible(true);

					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
