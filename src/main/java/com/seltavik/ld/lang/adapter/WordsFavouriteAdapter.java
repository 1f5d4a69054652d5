/*
 * Binds Word objects to RecyclerView rows that show the word, its translation, phonetic text and
 * image, plus edit, audio and favourite buttons. Premium, trial or target-purchase status unlocks
 * every word at bind time. Outside the edu-bank view, a locked word shows "..." and its buttons
 * route to showLockedDialog. Favourite state is read from UserDatabase key tags on each bind, and
 * when a user is signed in it is mirrored to a Firestore document through addFavourite and
 * removeFavourite. Audio plays from files under the extraction path, and isAudioPlaying refuses a
 * second playback until the current one ends.
 */
package com.seltavik.ld.lang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ActionBarWithNavigationActivity;
import com.seltavik.ld.lang.activity.EditWordDialog;
import com.seltavik.ld.lang.activity.FavouriteActivity;
import com.seltavik.ld.lang.activity.NewUpgradeDialog;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.FavouriteDocument;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.UserDatabase;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WordsFavouriteAdapter extends RecyclerView.Adapter<WordsFavouriteAdapter.WordViewHolder> {
	private ArrayList<Word> words = null;

	private Context context = null;
	private LayoutInflater inflater = null;
	private HashMap wordCache = null;
	private boolean isTargetPurchased = false;
	private MediaPlayer mediaPlayer = null;
	private Bitmap bitmap, defaultBitmap;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Built once from the saved extraction path plus "voice/"; local image files for the rows are
	 * looked up under it.
	 */
	private String voicePath = null;
	private HashMap<String, String> strings = null;
	private ActionBarHomeActivity homeActivity;
	/**
	 * Set true when playback starts and cleared on completion or on any failure; while it is true,
	 * audio taps only show a toast.
	 */
	public boolean isAudioPlaying = false;
	private HashMap<String, String> labels;
	private AlertDialog dialog;
	public boolean showRating = false;
	public int wordSetId;
	public boolean isEduBankView = false;
	/**
	 * Rewritten on every bind from the local database for the row being bound, so it holds the
	 * state of the most recently bound word.
	 */
	public boolean isFavourite = false;
	private FirebaseFirestore firestore;
	/**
	 * Read once in the constructor, so a later change to the preference only takes effect in a new
	 * adapter.
	 */
	public boolean isPremium = false;
	public int favCounter;


	/**
	 * showLockDialog chooses whether locked taps offer the two-button dialog or go straight to the
	 * upgrade screen. isTrialActive joins isPremium and isTargetPurchased, each of which unlocks
	 * every word during binding.
	 */
	public WordsFavouriteAdapter(ArrayList<Word> words, Context context, String type,
								 boolean showRating, int wordSetId, boolean isEduBankView, HashMap<String, String> labels, boolean isTrialActive,
								 boolean showLockDialog) {
		this.words = words;
		this.context = context;
		this.wordSetId = wordSetId;
		this.showRating = showRating;
		this.isEduBankView = isEduBankView;
		this.showLockDialog = showLockDialog;
		this.labels = labels;
		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		isPremium = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", 0).getBoolean("isPremium", false);
		voicePath = prefs.getString("extractionPath", "") + "voice/";
		inflater = LayoutInflater.from(context);
		wordCache = new HashMap<Integer, WordViewHolder>();
		defaultBitmap = null;
		homeActivity = new ActionBarHomeActivity();
		this.isTrialActive = isTrialActive;
		if (prefs.getBoolean("isTargetPurchased", false)) {
			this.isTargetPurchased = true;
		}
		strings = ActionBarHomeActivity.loadLanguageStrings();
	}

	public WordViewHolder inflateWordView(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_item_words, parent, false);
		return new WordViewHolder(view);
	}

	/**
	 * Each bind first looks up the word's id in UserDatabase and copies the result onto the Word,
	 * so the local key tags, not the Word's earlier flag, decide which star icon is shown. It then
	 * sets the image, text and access state, and attaches fresh click listeners to the edit, star
	 * and audio buttons.
	 */
	public void bindWordView(final WordViewHolder holder, final int position) {
		System.out.println("directory of image dir : " + voicePath);
		holder.profileImage.setVisibility(View.VISIBLE);
		prefsEditor = prefs.edit();
		int languageId = words.get(position).getId();
		isFavourite = UserDatabase.getInstance(context).isKeyTagPairUsed(languageId);

		if (position % 2 == 1) {
			holder.titleLayout.setBackgroundResource(R.color.white);
		} else {
			holder.titleLayout.setBackgroundResource(R.color.white);
		}

		if (bitmap != null) {
			bitmap = null;
		}
		// Cleared before loading so that a recycled holder does not show the previous row's
		// picture while the new one loads.
		holder.profileImage.setImageBitmap(null);

		// An image name that is null or equals "" ignoring case gets the default image and a
		// disabled view, so tapping it does nothing.
		if ((words.get(position).getImageName() != null) && !((words.get(position).getImageName()).toString()).equalsIgnoreCase("")) {

			final File file = new File(voicePath + words.get(position).getImageName());
			// A file already present under voicePath loads directly. Otherwise the image is
			// fetched from a remote URL with spaces encoded, so "red apple.png" becomes
			// "red%20apple.png".
			if (file.exists()) {
				com.squareup.picasso.Picasso.with(context).load(file).into(holder.profileImage);
				holder.profileImage.setEnabled(true);
			} else {
				String url = "http://storage.googleapis.com/example_assets/" + ((words.get(position).getImageName()).replaceAll(" ", "%20"));
				System.out.println("url :" + url);
				com.squareup.picasso.Picasso.with(context).load(url)
						.into(holder.profileImage, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {
								holder.profileImage.setEnabled(true);
							}

							@Override
							public void onError() {
								holder.profileImage.setImageResource(R.drawable.default_image);

								holder.profileImage.setEnabled(false);
							}
						});
			}

			holder.profileImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog receives a one-element list under the "image" key holding the raw
					// file name. The context must be an ActionBarHomeActivity for the cast to
					// succeed.
					ArrayList<String> images = new ArrayList<String>();
					images.add(words.get(position).getImageName());
					Bundle arguments = new Bundle();
					arguments.putStringArrayList("image", images);
					FullscreenImageDialog fullScreenImageDialog = new FullscreenImageDialog();
					fullScreenImageDialog.setArguments(arguments);
					((ActionBarHomeActivity) context).showStartupDialog(fullScreenImageDialog);
				}
			});
		} else {
			holder.profileImage.setImageResource(R.drawable.default_image);
			holder.profileImage.setEnabled(false);
		}
		if (isFavourite) {
			words.get(position).setFavourite(true);
		} else {
			words.get(position).setFavourite(false);
		}

		final Word word = words.get(position);
		holder.wordView.setText(word.getName());

		// Any one of the three entitlements raises the Word's own access level to 1, so the click
		// handlers below see the word as unlocked.
		if (isPremium || isTrialActive || isTargetPurchased) {
			word.setAccessLevel(1);
		}

		// In the edu-bank view every word shows in full whatever its level. Elsewhere, any level
		// other than 1 hides the translation and phonetic text and puts a lock icon on the audio
		// button.
		if (!isEduBankView && word.getAccessLevel() != 1) {
			holder.renderingView.setText("...");
			holder.phoneticView.setText("...");
			holder.audioButton.setBackgroundResource(R.drawable.ic_lock);
		} else {
			holder.audioButton.setBackgroundResource(R.drawable.ic_audio_new);
			holder.phoneticView.setText(word.getPhonetic());
			// The translation goes through applyAltFontText on the ActionBarHomeActivity instance
			// created in the constructor instead of being set directly.
			homeActivity.applyAltFontText(context, holder.renderingView, word.getTranslation());

		}

		holder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEduBankView && word.getAccessLevel() != 1) {
					showLockedDialog();
				} else {
					// The context must be an Activity. It gets the result with request code 805;
					// the word's id travels under the "wordSetId" key, next to its name.
					Activity activity = (Activity) context;
					Intent intent = new Intent(context, EditWordDialog.class);
					intent.putExtra("wordSetId", word.getId());
					intent.putExtra("wordName", word.getName());
					activity.startActivityForResult(intent, 805);
				}

			}
		});

		if (words.get(position).isFavourite()) {
			holder.ratingButton.setImageResource(R.drawable.favourite_on);
		} else {
			holder.ratingButton.setImageResource(R.drawable.favourite_off);
		}

		holder.ratingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the edu-bank view the star only removes. After confirmation, the word is
				// deleted from Firestore (if signed in) and from the local tags, then dropped from
				// the list. Once the list is empty the screen finishes, which needs the context to
				// be a FavouriteActivity.
				if (isEduBankView) {
					new AlertDialog.Builder(context)
							.setMessage(strings.get("msgDeleteWordFromEduBank"))
							.setPositiveButton(strings.get("lblYesAlert"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									removeFavourite(wordSetId, word.getId(), word.getName(), word.getImageName());
									int wordId = word.getId();
									UserDatabase.getInstance(context).deleteKeyTag(wordId);
									if (words.get(position).isFavourite()) {
										words.get(position).setFavourite(false);
										holder.ratingButton.setImageResource(R.drawable.favourite_off);
									}
									words.remove(position);
									// reload swaps in an empty wordCache and redraws every row, so
									// the remaining rows rebind at their new positions.
									reload();
									if (words.size() == 0) {
										((FavouriteActivity) context).finish();
									}
								}
							}).setNegativeButton(strings.get("lblNoAlert"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
						}
					}).setCancelable(false).show();
				} else {

					// Only words with access level 1 can be favourited here; locked ones show the
					// locked-content dialog instead.
					if (word.getAccessLevel() == 1) {
						if (FirebaseAuth.getInstance().getCurrentUser() == null) {
							// The sign-in prompt appears only on the first tap made while signed
							// out. The flag is written false before the dialog shows, so later
							// taps skip it even if it was dismissed.
							if (prefs.getBoolean("first_time_click_edubank", true)) {
								prefsEditor.putBoolean("first_time_click_edubank", false).apply();
								new AlertDialog.Builder(context)
										.setMessage(strings.get("lblMsgEduBankClickFirstTime"))
										.setNegativeButton(strings.get("lblLater"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										})
										.setPositiveButton(strings.get("lblSignIn"), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												ActionBarWithNavigationActivity.navHeaderText.performClick();
											}
										}).show();

							}
						}
						// A key tag is saved before the toggle, with a final argument of 1 when
						// signed in and 0 otherwise. addFavourite's Firestore callbacks later
						// change that value through updateKeyTagSync.
						if (FirebaseAuth.getInstance().getCurrentUser() != null) {
							UserDatabase.getInstance(context).saveKeyTag(wordSetId, word.getId(), prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"), 1);
						} else {
							UserDatabase.getInstance(context).saveKeyTag(wordSetId, word.getId(), prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"), 0);
						}


						// The toggle reads the flag copied from the database at bind time. If the
						// word was already a favourite, the tag just saved is deleted again and
						// the Firestore document removed. Otherwise a success toast shows and the
						// document is written.
						if (words.get(position).isFavourite()) {
							words.get(position).setFavourite(false);
							holder.ratingButton.setImageResource(R.drawable.favourite_off);
							UserDatabase.getInstance(context).deleteKeyTag(word.getId());
							removeFavourite(wordSetId, word.getId(), word.getName(), word.getImageName());
						} else {
							Toast.makeText(context, labels.get("msgFavoriteSuccessfulAlert"), Toast.LENGTH_SHORT).show();
							words.get(position).setFavourite(true);
							holder.ratingButton.setImageResource(R.drawable.favourite_on);
							addFavourite(wordSetId, word.getId(), word.getName(), word.getImageName());
							favCounter = prefs.getInt("counter_for_fav", 0);
							// apply commits whatever is pending on the editor taken from prefs at
							// the start of this bind.
							prefsEditor.apply();
						}

					} else {

						showLockedDialog();


					}
				}
				// Runs after every star tap, whichever branch was taken, so every row's icon is
				// rebuilt from the local database on rebind.
				notifyDataSetChanged();
			}
		});

		holder.audioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				if (!isEduBankView && word.getAccessLevel() != 1) {
					showLockedDialog();
				} else {
					// While AppHelper.audioBlocked is set, taps do nothing at all. Otherwise a tap
					// during playback shows the msgStopAudioOfTurboPlay label as a long toast
					// instead of starting audio.
					if (!AppHelper.audioBlocked) {
						if (!isAudioPlaying) {
							String audioName = word.getAudioFileName();
							try {
								isAudioPlaying = true;
								view.setBackgroundResource(R.drawable.ic_audio);
								// The path is rebuilt from preferences at tap time, using the same
								// "voice/" folder that voicePath names.
								File file = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + audioName);
								if (file.exists()) {
									Uri myUri = Uri.fromFile(file);
									// Any earlier player is released before a new one is created,
									// so only one player holds audio resources at a time.
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
									mediaPlayer = MediaPlayer.create(context, myUri);
									// Completion releases the player, clears the playing flag and
									// restores the idle icon, which lets the next tap start audio
									// again.
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(final MediaPlayer mp) {
											mediaPlayer.release();
											isAudioPlaying = false;
											view.setBackgroundResource(R.drawable.ic_audio_new);
										}
									});
									mediaPlayer.start();
								} else {
									// A missing file resets the flag and the icon at once, so the
									// user can tap again right away.
									AppHelper.showShortToast(context, AppHelper.fileNotFoundMessage);
									isAudioPlaying = false;
									view.setBackgroundResource(R.drawable.ic_audio_new);
								}
							} catch (IllegalArgumentException e) {
								isAudioPlaying = false;
								view.setBackgroundResource(R.drawable.ic_audio_new);
								e.printStackTrace();
							} catch (SecurityException e) {
								isAudioPlaying = false;
								view.setBackgroundResource(R.drawable.ic_audio_new);
								e.printStackTrace();
							} catch (IllegalStateException e) {
								isAudioPlaying = false;
								view.setBackgroundResource(R.drawable.ic_audio_new);
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								AppHelper.showMessageAlert(labels.get("msgAudioNotFound"), context);
								isAudioPlaying = false;
								view.setBackgroundResource(R.drawable.ic_audio_new);
							}
						} else {
							AppHelper.showStyledToastWithDuration(context, labels.get("msgStopAudioOfTurboPlay"), Toast.LENGTH_LONG);
						}
					}
				}
			}
		});

	}

	boolean isTrialActive = false;

	/**
	 * Replaces wordCache with an empty map and redraws all rows; the edu-bank removal calls it
	 * after taking a word out of the list.
	 */
	public void reload() {
		wordCache = new HashMap<Integer, WordViewHolder>();
		notifyDataSetChanged();
	}

	/**
	 * Looks up each row's child views once when the holder is created, so later binds reuse those
	 * references.
	 */
	public class WordViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout titleLayout;
		private TextView wordView, renderingView, phoneticView;
		private ImageView editButton, ratingButton, profileImage;
		private Button audioButton;

		public WordViewHolder(View itemView) {
			super(itemView);
			titleLayout = (LinearLayout) itemView.findViewById(R.id.rl_item_titles);
			wordView = (TextView) itemView.findViewById(R.id.tv_word);
			renderingView = (TextView) itemView.findViewById(R.id.tv_rendring);
			phoneticView = (TextView) itemView.findViewById(R.id.tv_phonetic);
			editButton = (ImageView) itemView.findViewById(R.id.btn_edit);
			audioButton = (Button) itemView.findViewById(R.id.btn_audio);
			ratingButton = (ImageView) itemView.findViewById(R.id.btn_rating);
			profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
		}

	}


	private int lastPosition = -1;

	/**
	 * When showLockDialog is true, offers two buttons. The positive one opens NewUpgradeDialog
	 * with fromPage "Locked Word". The negative one calls onReset on the context, which must then
	 * be a WordsActivity, if a network is available, and otherwise shows an internet error alert.
	 * When showLockDialog is false, it goes straight to the upgrade screen. Both upgrade paths set
	 * the two static ActionBarHomeActivity flags to true first.
	 */
	private void showLockedDialog() {
		if (showLockDialog) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setCancelable(true)
					.setTitle(labels.get("lblLockedContent"))
					.setMessage((labels.get("msgLockedContentwithWatchVideo").replaceAll("@", "")))
					.setPositiveButton(labels.get("lblBePro"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The shown dialog is kept in a field, so either button also dismisses
							// it through that reference.
							if (WordsFavouriteAdapter.this.dialog != null) {
								WordsFavouriteAdapter.this.dialog.dismiss();
							}
							ActionBarHomeActivity.secondaryFontEnabled = true;
							ActionBarHomeActivity.debugFlag = true;
							Intent intent = new Intent(context, NewUpgradeDialog.class);
							intent.putExtra("fromPage", "Locked Word");
							context.startActivity(intent);
							dialog.dismiss();
						}
					});

			alert.setNegativeButton(labels.get("lblWatchNow").replaceAll("@", ""), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (WordsFavouriteAdapter.this.dialog != null) {
						WordsFavouriteAdapter.this.dialog.dismiss();
					}
					if (context != null) {
						if (AppHelper.isNetworkAvailable(context)) {

							((WordsActivity) context).onReset();

						} else {
							AppHelper.showMessageAlert(strings.get("msgInternetErrorAlert"), context);
						}
					}
					dialog.dismiss();
				}
			});
			// The buttons exist only after show(), so the lookup must follow it. Clearing the
			// transformation method keeps the labels in their own case instead of any all-caps
			// transform from the theme.
			dialog = alert.show();

			final Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
			final Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
			positiveButton.setTransformationMethod(null);
			negativeButton.setTransformationMethod(null);
			dialog.show();
		} else {
			ActionBarHomeActivity.secondaryFontEnabled = true;
			ActionBarHomeActivity.debugFlag = true;
			Intent intent = new Intent(context, NewUpgradeDialog.class);
			intent.putExtra("fromPage", "Locked Word");
			context.startActivity(intent);
		}
	}

	/**
	 * The constructor overwrites this, so the true default applies only while field initializers
	 * run.
	 */
	private boolean showLockDialog = true;
	Boolean unusedFlag = false;
	boolean[] checkedItems = new boolean[100];


	@Override
	public int getItemCount() {

		return words.size();
	}


	public void onPause() {

	}
	/**
	 * Writes a FavouriteDocument for the word to
	 * user_contribution/language/user_collection/<uid>/favourite_collection/language_<id>,
	 * overwriting any existing document. Nothing happens when no user is signed in. On success the
	 * local tag's sync value becomes 1, and on failure 0. The listeners are tied to the context as
	 * an Activity, so they are dropped when that activity stops.
	 */
	private void addFavourite(  int wordSetId, int languageId, String wordName, String imageName) {

		String favouritePerson = null;

		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			favouritePerson = FirebaseAuth.getInstance().getCurrentUser().getUid();
		}
		if (favouritePerson != null) {

			if (firestore == null) {
				// Fetched lazily on first use and then shared with removeFavourite.
				firestore = FirebaseFirestore.getInstance();
			}
			String key = "" + favouritePerson;
			// A word id of 42 gives the document id "language_42", the same id removeFavourite
			// deletes.
			String source = "language_" + languageId;
			Map<String, Object> user = new FavouriteDocument(languageId, wordName, "language", imageName, "167", "Learn Haitian Creole").toMap();
			firestore.collection("user_contribution")
					.document("language")
					.collection("user_collection")
					.document(key)
					.collection("favourite_collection")
					.document(source)
					.set(user)
					.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							if (task.isSuccessful()) {
								Log.d("Firestore", "Added in edubank");
							 	UserDatabase.getInstance(context).updateKeyTagSync(languageId, 1);
							}

						}
					})
					.addOnFailureListener((Activity) context, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.d("Firestore", "Added in edubank" + e);
							UserDatabase.getInstance(context).updateKeyTagSync(languageId, 0);
						}
					});
		}

	}


	public void onResume() {
	}

	/**
	 * Deletes the same document path addFavourite writes, keyed by the user id and "language_"
	 * plus the word id. Calls made while signed out do nothing. The result is only logged, and
	 * local tags are left unchanged.
	 */
	private void removeFavourite(int wordSetId, int languageId, String wordName, String imageName) {
		String favouritePerson = null;
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			favouritePerson = FirebaseAuth.getInstance().getCurrentUser().getUid();
		}
		if (favouritePerson != null) {

			String key = "" + favouritePerson;
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String source = "language_" + languageId;
			firestore.collection("user_contribution")
					.document("language")
					.collection("user_collection")
					.document(key)
					.collection("favourite_collection")
					.document(source)
					.delete()
					.addOnSuccessListener((Activity) context, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {

							logDeleted(aVoid);
						}

						public void logDeleted(Void aVoid) {
							Log.d("Firestore", "DocumentSnapshot successfully deleted!");


						}
					})
					.addOnFailureListener((Activity) context, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
							Log.w("Firestore", "Error deleting document", e);
						}
					});
		}

	}

	@Override
	public void onBindViewHolder(WordViewHolder holder, int position) {
		bindWordView(holder, position);

	}

	@Override
	public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return inflateWordView(parent, viewType);
	}

}
