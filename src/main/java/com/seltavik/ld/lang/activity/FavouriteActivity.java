/*
 * Shows the user's favourite words as a list sorted by name and, for a signed-in user, reconciles
 * those favourites with a per-user Firestore collection. onCreate and onResume each read favourite
 * ids from UserDatabase, expand them to full Word rows through LanguageDatabase, sort them
 * ignoring case, and hand them to a new WordsFavouriteAdapter and TurboPlayController. The sync
 * runs as a chain. FavouriteSyncTask uploads locally unsynced favourites in one batch; on success
 * it marks them synced and reads the whole remote collection. EntitySyncTask then adds and deletes
 * local favourites to match the remote set and rebuilds the list. The shared flag
 * ActionBarHomeActivity.altFontEnabled and the preference EDUBANK_SYNC_AT_TIME_OF_LOGIN decide
 * whether this chain starts.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.adapter.WordsFavouriteAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.TurboPlayController;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Favorite page - displaying list of favorite words.
 *
 */
public class FavouriteActivity extends ActionBarWithNavigationActivity {
	/**
	 * wordAdapter, sortedWords and listHelper are replaced together whenever the list is rebuilt
	 * (onCreate, onResume, and after a sync with changes), so the adapter and controller always
	 * share the same list.
	 */
	private WordsFavouriteAdapter wordAdapter;
	/**
	 * sortedWords holds full Word details in case-insensitive name order; savedWords holds the raw
	 * favourite rows read from UserDatabase before they are expanded.
	 */
	private ArrayList<Word> sortedWords;
	private ArrayList<Word> savedWords;
	private LinearLayout syncProgressLayout;
	private ProgressBar syncProgressBar;
	private TextView syncTextView, phoneticTextView,audioTextView,wordTextView;
	private RecyclerView recyclerView;
	private AppBarLayout appBarLayout;
	private HashMap<String, String> labels3;
	private String fromPage;
	/**
	 * The same preference file is opened by both sync tasks and by GameActivity; here it holds the
	 * login-sync flag, the rewarded-video watch time and the rating-dialog counter.
	 */
	private SharedPreferences prefs2; 
	private SharedPreferences.Editor prefsEditor2;
	private RelativeLayout rewardedLayout;
	private int contributeCounter2;
	/**
	 * True when a rewarded video was watched within the last hour; it is passed to every adapter
	 * built in this class, including the one built after a sync.
	 */
	private boolean isRewardActive;
	private Map<String, String> analyticsParams;
	private TurboPlayController listHelper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppHelper.initialize();
		// If AppHelper.screenWidthUnused is still 0 after initialize, the splash screen is started
		// and this activity finishes before any layout is inflated, so nothing below runs.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			finish();
			return;
		}

		setContentView(R.layout.activity_words);

		prefs2 = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor2 = prefs2.edit();

		appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
		menuHidden = true;
		super.setupNavigation();

		labels3 = loadLanguageStrings();

		setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);

		// An absent extra becomes an empty string, so onStart never passes null to
		// logSelectContent.
		fromPage = getIntent().getStringExtra("fromPage");
		if (fromPage == null){
			fromPage = "";
		}

		syncProgressLayout = (LinearLayout) findViewById(R.id.ll_show_sync_progress);
		syncTextView = (TextView) findViewById(R.id.tv_sync_in_progress);
		syncProgressBar = (ProgressBar) findViewById(R.id.sync_progress_bar);
		phoneticTextView = (TextView) findViewById(R.id.tv_render_phonetic_text);
		audioTextView = (TextView) findViewById(R.id.tv_audio_text);
		wordTextView = (TextView) findViewById(R.id.tv_word_txt);

		rewardedLayout = (RelativeLayout) findViewById(R.id.rewardedLayout);
		rewardedLayout.setVisibility(View.GONE);
		syncTextView.setText(labels3.get("lblSyncingInProgress"));
		// A sync starts only for a signed-in user whose login did not already sync and while
		// altFontEnabled is false; every EntitySyncTask sets altFontEnabled to true, so later
		// visits skip the sync.
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			/** If user is logged in */
			if (!prefs2.getBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false)) {
				/** then Sync only if it is not synced at the time of login */
				if (!ActionBarHomeActivity.altFontEnabled) {
					syncProgressLayout.setVisibility(View.VISIBLE);
					new FavouriteSyncTask(this).execute();
				}
			} else {
				/** reset the value and hide the favorite progress layout */
				ActionBarHomeActivity.altFontEnabled = true;
				// The login-sync flag is consumed here and altFontEnabled is set, so neither this
				// visit nor a later one repeats the sync.
				prefsEditor2.putBoolean("EDUBANK_SYNC_AT_TIME_OF_LOGIN", false).apply();
				syncProgressLayout.setVisibility(View.GONE);
			}
		}

		// The reward lasts one hour (3,600,000 ms) after the stored watch time; for example, a
		// watch at 1,000,000 ms stays active while the clock is below 4,600,000. With no stored
		// time the default of 0 makes the check false.
		if ((prefs2.getLong("rewarded_video_watch_time", 0)) + 3600000 > System.currentTimeMillis()) {
			isRewardActive = true;
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(labels3.get("lblFavouriteIcon"), true, toolbar);

		recyclerView = (RecyclerView) findViewById(R.id.lv_words);

		// The rendering and phonetic labels are joined with a CRLF and a space, so the column
		// header shows them on two lines.
		String renderingLabel = labels3.get("lblRendering") + "\r\n " + labels3.get("lblPhonetic");

		phoneticTextView.setText(renderingLabel);
		audioTextView.setText(labels3.get("lblAudio"));
		wordTextView.setText(labels3.get("lblWords"));

		// Favourites are filtered by this fixed package key, and EntitySyncTask saves new
		// favourites under the same key, so both read and write the same set.
		savedWords = UserDatabase.getInstance(this.getApplicationContext()).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
		sortedWords = LanguageDatabase.getInstance(this).getWordDetails(savedWords, this);
		System.out.println("size of listwords :"+sortedWords.size());

		// A one-column GridLayoutManager behaves as a vertical list; its orientation also sets the
		// direction of the divider lines.
		LinearLayoutManager lm = new GridLayoutManager(currentActivity, 1);
		recyclerView.setLayoutManager(lm);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
				lm.getOrientation());
		recyclerView.addItemDecoration(dividerItemDecoration);

		// Both names are upper-cased before comparing, so "apple" sorts before "Banana" ("APPLE" <
		// "BANANA"). onResume and EntitySyncTask use the same comparator, which keeps the order
		// consistent across rebuilds.
		Collections.sort(sortedWords, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Word p1 = (Word) o1;
				Word p2 = (Word) o2;
				return p1
						.getName()
						.toUpperCase()
						.compareTo(
								p2.getName().toUpperCase());
			}
		});

		wordAdapter = new WordsFavouriteAdapter(sortedWords, this, getIntent()
				.getStringExtra("language"), false, 0,
				true, labels3, isRewardActive, true);
		recyclerView.setAdapter(wordAdapter);

		// The controller receives the same list and adapter, so it has to be recreated each time
		// the adapter is replaced.
		listHelper = new TurboPlayController(this, sortedWords, recyclerView, wordAdapter, true, appBarLayout);
		listHelper.setupViews();

	}

	@Override
	protected void onResume() {
		// The existing adapter is reloaded and resumed, and then replaced. Favourites are re-read
		// from the database so that changes made on other screens appear.
		wordAdapter.reload();
		wordAdapter.onResume();
		savedWords = UserDatabase.getInstance(this.getApplicationContext()).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
		sortedWords = LanguageDatabase.getInstance(this).getWordDetails(savedWords, this);
		Collections.sort(sortedWords, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Word p1 = (Word) o1;
				Word p2 = (Word) o2;
				return p1
						.getName()
						.toUpperCase()
						.compareTo(
								p2.getName().toUpperCase());
			}
		});

		wordAdapter = new WordsFavouriteAdapter(sortedWords, this, getIntent()
				.getStringExtra("language"), false, 0,
				true, labels3, isRewardActive, true);
		recyclerView.setAdapter(wordAdapter);

		listHelper = new TurboPlayController(this, sortedWords, recyclerView, wordAdapter, true, appBarLayout);
		listHelper.setupViews();
		// super.onResume runs only after the list, adapter and controller have been rebuilt.
		super.onResume();
	}


	@Override
	protected void onStart() {
		try{
			// Analytics failures are caught and printed, so the activity still starts.
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(FavouriteActivity.this).logSelectContent("Favorite Detail Page", fromPage);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		try{
			// Logs the page event and starts a tracker session when the activity stops; exceptions
			// are swallowed, as in onStart.
			FirebaseEventTracker.getInstance(this).logEventWithParams("Favorite Detail Page", analyticsParams);
			FirebaseEventTracker.getInstance(FavouriteActivity.this).startSession(FavouriteActivity.this);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}


	@Override
	protected void onPause() {
		// Pauses the adapter and stops the current TurboPlayController before the base class
		// pauses.
		wordAdapter.onPause();
		if (listHelper != null) {
			listHelper.stop();

		}
		super.onPause();
	}

	/**
	 * Runs in two phases: doInBackground queues one Firestore write per unsynced favourite into
	 * the batch, and onPostExecute commits that batch on the main thread and continues the chain.
	 * wordName and wordTranslation hold only the word last processed.
	 */
	private class FavouriteSyncTask extends AsyncTask<Void, Void, ArrayList<Integer>> {
		private final Context context;
		private final SharedPreferences prefs;
		private final SharedPreferences.Editor prefsEditor;
		private HashMap<String, String> labels;
		private String selectionId;
		private String collectionName;
		private String wordName;
		private String wordTranslation;
		private String userId;
		FirebaseFirestore firestore;
		WriteBatch batch;

		public FavouriteSyncTask(Context context) {
			// The batch is created here, so doInBackground fills and onPostExecute commits the
			// same WriteBatch.
			firestore = FirebaseFirestore.getInstance();
			batch = firestore.batch();

			this.context = context;
			// getCurrentUser() is dereferenced directly, so the task must be created only while a
			// user is signed in, which onCreate checks.
			userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
			prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			prefsEditor = prefs.edit();
			labels = ActionBarHomeActivity.loadLanguageStrings();
		}

		@Override
		protected ArrayList<Integer> doInBackground(Void... params) {

			// Only ids not yet marked synced are uploaded; a null or empty result queues nothing
			// and is returned unchanged.
			ArrayList<Integer> ids = com.seltavik.ld.lang.utils.UserDatabase.getInstance(context).getUnsyncedKeyTagIds();
			if (ids != null && ids.size() > 0) {
				selectionId = "167";
				collectionName = "user_contribution";


				String favId = "" + userId;

				ArrayList<Word> wordLst = LanguageDatabase.getInstance(context)
						.getWordDetailsByIds(context, ids);

				// Each id is paired with the word at the same index, which relies on
				// getWordDetailsByIds returning words in the same order and number as ids.
				for (int i = 0; i < ids.size(); i++) {
					// For example, id 42 becomes document "language_42". Because batch.set
					// overwrites, uploading the same id again replaces the document rather than
					// adding another.
					String documentId = "language_" + ids.get(i);

					this.wordName = wordLst.get(i).getName();
					this.wordTranslation = wordLst.get(i).getTranslation();

					FavouriteDocument favouriteDocument = new FavouriteDocument(ids.get(i), wordName, "language", wordTranslation, selectionId, "Learn Haitian Creole");

					Map<String, Object> entityData = favouriteDocument.toMap();
					DocumentReference mDocRef = firestore.collection(collectionName)
							.document("language").collection("user_collection").document(favId).collection("favourite_collection").document(documentId);

					batch.set(mDocRef, entityData);
				}

			}
			return ids;
		}

		@Override
		protected void onPostExecute(final ArrayList<Integer> ids) {
			super.onPostExecute(ids);

			// The listener is scoped to the activity, so the Tasks API removes it when the
			// activity stops.
			batch.commit().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {

				@SuppressLint("StaticFieldLeak")
				@Override
				public void onComplete(Task<Void> task) {

					if (task.isSuccessful()) {
						System.out.println("Data saved");
						/** mark the tag is saved at firebase back-end */
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {

								// Each uploaded id is marked synced (state 1) off the main thread,
								// so the next run of getUnsyncedKeyTagIds leaves it out.
								for (int i = 0; i < ids.size(); i++) {
									UserDatabase.getInstance(context).updateKeyTagSync(ids.get(i),1);
								}
								return null;
							}

						}.execute();

						// The remote collection is read at once, without waiting for the marking
						// task to finish.
						loadFirestoreFavourites();


					} else {
						System.out.println("Data not saved :"+task.getException());
					}

				}
			});
		}

		/**
		 * Reads every document in the user's remote favourite collection and builds a Word holding
		 * only its id from entity_id. It then passes the list to EntitySyncTask. On failure it
		 * only logs, and EntitySyncTask does not run.
		 */
		private void loadFirestoreFavourites(){
			favouriteEntities = new ArrayList<>();

			String favId = "" + userId;

			FirebaseFirestore.getInstance().collection("user_contribution").document("language").
					collection("user_collection").document(favId).collection("favourite_collection").get().addOnCompleteListener((Activity) context, new OnCompleteListener<QuerySnapshot>() {
				@Override
				public void onComplete(Task<QuerySnapshot> task) {
					if (task.isSuccessful()) {
						for (QueryDocumentSnapshot document : task.getResult()) {
							Log.d("Firestore", document.getId());

							try {


								// Firestore returns whole numbers as Long, which is narrowed to
								// int here. A missing or non-numeric entity_id throws, is caught,
								// and that document is skipped.
								Word entity = new Word(((Long)(document.getData().get("entity_id"))).intValue());
								System.out.println("entity : "+entity);
								System.out.println("entity id :" + ((Long)(document.getData().get("entity_id"))).intValue());
								favouriteEntities.add(entity);
							}catch (Exception e){
								e.printStackTrace();
							}

						}

						new EntitySyncTask(favouriteEntities, context).execute();

					} else {
						Log.d("Firestore", "Error getting documents: ", task.getException());
						System.out.println("Firestore :"+task.getException());

					}
				}
			});
		}
		private ArrayList<Word> favouriteEntities;


		/**
		 * Treats the remote list as authoritative: local favourites are added or deleted until
		 * they match it, then the visible list is rebuilt on the main thread.
		 */
		private class EntitySyncTask extends AsyncTask<Void, Void, Void> {
			private ArrayList<Word> favEntities;
			private Context context;
			private boolean hasChanges = false;
			private final SharedPreferences prefs;
			private final SharedPreferences.Editor prefsEditor;
			private final HashMap<String, String> labels;

			public EntitySyncTask(final ArrayList<Word> favEntities, final Context context) {
				this.favEntities = favEntities;
				this.context = context;
				prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();
				labels = ActionBarHomeActivity.loadLanguageStrings();
			}

			@Override
			protected Void doInBackground(Void... params) {

				ArrayList<Word> favEntityListFromUserDb =  com.seltavik.ld.lang.utils.UserDatabase.getInstance(context).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
				ArrayList<Word> favEntityListFromFirebseDb = this.favEntities;

				for (int i=0; i<favEntityListFromFirebseDb.size(); i++){

					System.out.println("edu favEntityListFromFirebseDb:"+favEntityListFromFirebseDb.size() +" wordid :"+ favEntityListFromFirebseDb.get(i).getId() + " favEntityListFromUserDb:"+favEntityListFromUserDb.size());

				}

				// findMissingEntities(a, b) returns the items in b that are absent from a. For
				// example, with local {1,2} and remote {2,3}, id 3 is added and id 1 is deleted.
				ArrayList<Word> favEntityListToAdd = findMissingEntities(favEntityListFromUserDb, favEntityListFromFirebseDb);
				ArrayList<Word> favEntityListToDelete = findMissingEntities(favEntityListFromFirebseDb, favEntityListFromUserDb);
				System.out.println("edu favEntityListToAdd:"+favEntityListToAdd.size()+" favEntityListToDelete:"+favEntityListToDelete.size());


				if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {

					// hasChanges is set whenever anything is deleted or added, and only then does
					// onPostExecute rebuild the list.
					hasChanges = true;
					for (int i = 0; i < favEntityListToDelete.size(); i++) {

						UserDatabase.getInstance(context).deleteKeyTag(favEntityListToDelete.get(i).getId());
					}
				}

				if (favEntityListToAdd != null && favEntityListToAdd.size() > 0) {
					hasChanges = true;
					for (int i = 0; i < favEntityListToAdd.size(); i++) {

						int entityId = favEntityListToAdd.get(i).getId();
						int catId = LanguageDatabase.getInstance(context).getCategoryIdForSet(entityId, context);
						System.out.println("word_id :"+entityId+"cat_id :"+catId);
						// An id is saved only when both it and its looked-up category are
						// non-zero, so an id without a category is skipped even though hasChanges
						// is already true.
						if (entityId != 0 && catId != 0) {
							UserDatabase.getInstance(context).saveKeyTag(catId,
									entityId, "pkg_iLP_ldprodlangpkg", 1);
						}

					}
				}


				return null;
			}


			@Override
			protected void onPostExecute(final Void results) {
				super.onPostExecute(results);

				if (context != null) {
					// Set after every run, with or without changes, so onCreate will not start
					// another sync.
					ActionBarHomeActivity.altFontEnabled = true;
					if (hasChanges) {
						ArrayList<Word> savedWords = UserDatabase.getInstance(context).getFavouriteWordsByDb("pkg_iLP_ldprodlangpkg");
						// If the reconciled set is empty, an alert is shown and the activity
						// closes instead of showing an empty list.
						if (savedWords.size() == 0) {
							Toast.makeText(context, labels.get("msgFavoriteEmptyAlert"), Toast.LENGTH_LONG).show();
							finish();
						} else {
							sortedWords = LanguageDatabase.getInstance(context).getWordDetails(savedWords, context);

							Collections.sort(sortedWords, new Comparator() {
								@Override
								public int compare(Object o1, Object o2) {
									Word p1 = (Word) o1;
									Word p2 = (Word) o2;
									return p1
											.getName()
											.toUpperCase()
											.compareTo(
													p2.getName().toUpperCase());
								}
							});

							// Rebuilds the adapter and controller as onCreate does, but uses the
							// labels loaded by this task.
							wordAdapter = new WordsFavouriteAdapter(sortedWords, context, getIntent()
									.getStringExtra("language"), false, 0,
									true, labels, isRewardActive, true);
							recyclerView.setAdapter(wordAdapter);

							listHelper = new TurboPlayController((Activity) context, sortedWords, recyclerView, wordAdapter, true, appBarLayout);
							listHelper.setupViews();

						}
					}
					// hide the progress bar
					if (syncProgressLayout != null) {
						syncProgressLayout.setVisibility(View.GONE);
					}
				}
			}

			/**
			 * Find entities which are there in second but not there in first
			 */
			private ArrayList<Word> findMissingEntities(
					final ArrayList<Word> first,
					final ArrayList<Word> second) {
				// Compares every pair by id (O(n·m)) and returns new Words carrying only the id.
				// An id repeated in second is returned once per occurrence; for example, first
				// [1,2] and second [2,3] give [Word(3)].
				ArrayList<Word> missingEntities = new ArrayList<Word>();

				for (Word entity_s : second) {
					boolean isAvailable = false;

					for (Word entity_f : first) {

						if (entity_s.getId() == entity_f.getId()) {
							isAvailable = true;
						}
					}

					if (!isAvailable) {
                        Word missingEntity = new Word(entity_s.getId());

						missingEntities.add(missingEntity);
					}
				}

				return missingEntities;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a result for request code 805 with RESULT_OK is counted.
		if ((requestCode == 805) && (resultCode == Activity.RESULT_OK)) {
			if (intent != null) {
				// The counter grows only when the result carries exist_contribute_counter=true;
				// for example, a stored 1 becomes 2.
				if (intent.getBooleanExtra("exist_contribute_counter", false)) {
					prefsEditor2.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", prefs2.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER",0)+1);
					prefsEditor2.apply();
				}
			}

			contributeCounter2 = prefs2.getInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER", 0);

			Long userCurrentDate = AppHelper.getTodayMillis();
			Long userPreviousDate = prefs2.getLong("day_to_stop_time", 0);

			// The rating dialog appears only if dontShowAgain is unset, today is on or after
			// day_to_stop_time, and the counter has reached 2. The counter is then reset to 0, so
			// another prompt needs two more counted results.
			if(!prefs2.getBoolean("dontShowAgain", false)){
				if(userCurrentDate >= userPreviousDate) {
					if (contributeCounter2 >= 2) {
						prefsEditor2.putBoolean("show_appriater", true);
						prefsEditor2.putInt("SP_EXIST_CONTRIBUTE_APPIRATER_COUNTER",0);
						prefsEditor2.apply();
						AppHelper.showRateDialog(this,3);
					}
				}
			}
		}
	}
}
