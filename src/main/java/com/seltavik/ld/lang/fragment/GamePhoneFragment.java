/*
 * Builds three expandable lists of text, image and audio games for the current target language,
 * and starts GameLevelActivity with a numeric "selGame" extra when a game row is tapped.
 * onActivityCreated reads the labels, preferences and language flags, builds one name array per
 * list, then attaches one adapter and one click listener per list. Each listener's switch must
 * follow the order of its name array. Image games may first go through showImageDownloadDialog,
 * which works with the "complete" and "image_dialog_counter" preferences and the static
 * imagePackReady flag. Audio games start only when audio for the target language is installed.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.adapter.GameExpandableAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.HashMap;

/**
 * Fragment listing the text, image and audio games.
 */
@SuppressWarnings("deprecation")
public class GamePhoneFragment extends android.support.v4.app.Fragment {
	/**
	 * Row labels for each list; sectionTitles holds the single group title of the text, image and
	 * audio lists, in that order.
	 */
	private String textGameNames[], imageGameNames[], audioGameNames[],
			sectionTitles[];
	private ExpandableListView textList, imageList, audioList;
	private GameExpandableAdapter gameAdapter;
	/**
	 * Id of the last tapped game; the dialog buttons read it later, so it must be set before
	 * showImageDownloadDialog runs.
	 */
	private int selectedGame = 0;
	/**
	 * True when the target language matches either English name; it adds a fourth text game.
	 */
	private boolean extendedMode = false;
	/**
	 * True when the language database shows a language tag for the stored target language; it adds
	 * a pronunciation game at the top of the audio list.
	 */
	private boolean hasPronunciation = false;
	private Button nextButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Static, so it is shared by every instance of this fragment for the life of the process and
	 * is not saved to preferences. It is set only by the last branch of the download dialog's OK
	 * handler.
	 */
	private static boolean imagePackReady = false;
	/**
	 * Set in onAttach, which the framework runs before onActivityCreated, so it is available when
	 * the language database is opened.
	 */
	private Activity activity;
	/**
	 * Label texts keyed by names such as "lblText"; a missing key makes get return null, which
	 * then becomes the shown text.
	 */
	private HashMap<String, String> labels;

	@Override
	public View onCreateView(LayoutInflater infl, ViewGroup container,
			Bundle savedInstanceState) {
		return infl.inflate(R.layout.fragment_game_phones, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Labels must be loaded first, because every title and game name below comes from them.
		labels = ActionBarHomeActivity.loadLanguageStrings();
		textList = (ExpandableListView) getView().findViewById(
				R.id.elv_text);
		imageList = (ExpandableListView) getView().findViewById(
				R.id.elv_image);
		audioList = (ExpandableListView) getView().findViewById(
				R.id.elv_audio);
		nextButton = (Button) getView().findViewById(R.id.btn_next);
		prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Activity.MODE_PRIVATE);
		sectionTitles = new String[] { labels.get("lblText"),
				labels.get("lblImage"), labels.get("lblAudio")};

		LanguageDatabase languageDatabase = LanguageDatabase
				.getInstance(activity);

		// The language id defaults to 0 when no target language has been saved yet.
		if (languageDatabase.showsLangTag(prefs.getInt("target_language_id", 0))) {
			hasPronunciation = true;
		}

		// Both English variants turn on extended mode, and the names are compared without regard
		// to case.
		if (AppHelper.targetLanguageName
				.equalsIgnoreCase(AppHelper.americanEnglishName)) {
			extendedMode = true;
		} else if (AppHelper.targetLanguageName
				.equalsIgnoreCase(AppHelper.britishEnglishName)) {
			extendedMode = true;
		}

		if (!extendedMode) {
			
			textGameNames = new String[] {
					labels.get("lblGameArmyOfCategories"),
					labels.get("lblGameScramble"),
					labels.get("lblWordMatch") };
		} else {
			textGameNames = new String[] {
					labels.get("lblGameArmyOfCategories"),
					labels.get("lblGameScramble"),
					labels.get("lblWordMatch"),labels.get("lblGameGuessTheWord")};			
		}

		// The pronunciation game goes first, so the two sound games move from positions 0 and 1 to
		// positions 1 and 2; the audio switches below account for this.
		if (hasPronunciation) {
			audioGameNames = new String[] {
					labels.get("lblPronounceGameText"),
					labels.get("lblAudioGameSoundChamp"),
					labels.get("lblAudioGameSoundDIce")};
		} else {
			audioGameNames = new String[] {labels.get("lblAudioGameSoundChamp"),labels.get("lblAudioGameSoundDIce")};
		}
		
		imageGameNames = new String[] {
				labels.get("lblVisualRoundQuiz"),
				labels.get("lblIMageMatch"),
				labels.get("lblGuessVisualForWord") };

		// The gameAdapter field is reassigned for each list, so after this block it refers only to
		// the audio adapter. Each list keeps its own adapter.
		gameAdapter = new GameExpandableAdapter(getActivity(),
				sectionTitles[0], textGameNames, labels);
		textList.setAdapter(gameAdapter);

		gameAdapter = new GameExpandableAdapter(getActivity(),
				sectionTitles[1], imageGameNames, labels);
		imageList.setAdapter(gameAdapter);

		gameAdapter = new GameExpandableAdapter(getActivity(),
				sectionTitles[2], audioGameNames, labels);
		audioList.setAdapter(gameAdapter);

		System.out.println(" target lang :" + AppHelper.targetLanguageName + " " + AppHelper.americanEnglishName);
		if (!extendedMode) {
			System.out.println(" target lang :" + AppHelper.targetLanguageName + " " + AppHelper.americanEnglishName);
			// In standard mode there are three text rows. A position outside the switch keeps the
			// previous selectedGame, and that game is launched.
			textList.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {

					switch (childPosition) {
					case 0:
						selectedGame = 0;
						break;
					case 1:
						selectedGame = 4;
						break;

					case 2:
						selectedGame = 12;
						break;
					default:
						break;
					}

					Intent in = new Intent(getActivity(),
							GameLevelActivity.class);
					in.putExtra("selGame", selectedGame);
					startActivity(in);

					System.out.println("selgame :" + selectedGame);

					return true;
				}
			});
		} else {
			// In extended mode there is a fourth row, Guess the Word, at position 3, which maps to
			// id 3.
			textList.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent,
						View v, int groupPosition, int childPosition, long id) {

					switch (childPosition) {
					case 0:
						selectedGame = 0;
						break;
					case 1:
						selectedGame = 4;
						break;

					case 2:
						selectedGame = 12;
						break;
					case 3:
						selectedGame = 3;
						break;

					default:
						break;
					}

					Intent in = new Intent(getActivity(),
							GameLevelActivity.class);
					in.putExtra("selGame", selectedGame);
					startActivity(in);

					System.out.println("selgame :" + selectedGame);

					return true;
				}
			});
		}
		imageList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Positions 0, 1 and 2 map to ids 10, 11 and 13.
				switch (childPosition) {
				case 0:
					selectedGame = 10;
					break;
				case 1:
					selectedGame = 11;
					break;

				case 2:
					selectedGame = 13;
					break;

				default:
					break;

				}

				// A true "complete" flag skips every download check. Otherwise a true
				// "image_dialog_counter" skips them too, because either button in the dialog has
				// already been chosen.
				if (prefs.getBoolean("complete", false)) {
					Intent intent = new Intent(getActivity(),
							GameLevelActivity.class);
					intent.putExtra("selGame", selectedGame);
					startActivity(intent);
				} else {
					if (prefs.getBoolean("image_dialog_counter", false)) {
						Intent intent = new Intent(getActivity(),
								GameLevelActivity.class);
						intent.putExtra("selGame", selectedGame);
						startActivity(intent);
					} else if (imagePackReady) {
						if (AppHelper.isWifiConnected(getActivity())
								|| AppHelper.isMobileConnected(getActivity())) {
							Intent intent = new Intent(getActivity(),
									GameLevelActivity.class);
							intent.putExtra("selGame", selectedGame);
							startActivity(intent);
						} else {
							showImageDownloadDialog();
						}
					} else {
						showImageDownloadDialog();
					}
				}
				return true;
			}
		});
		
		if(hasPronunciation) {
			audioList.setOnChildClickListener(new OnChildClickListener() {
	
				@Override
				public boolean onChildClick(ExpandableListView arg0, View arg1,
						int arg2, int arg3, long arg4) {
					
					// arg3 is the child position. With pronunciation, 0→8, 1→5 and 2→6, so the
					// sound games keep the same ids as in the two-row list.
					switch (arg3) {
					case 0:
						selectedGame = 8;
						break;
					case 1:
						selectedGame = 5;
						break;
					case 2:
						selectedGame = 6;
						break;
	
					default:
						break;
	
					}
					// Looks up the language name from the stored target id and asks the user
					// database whether its audio is installed.
					if(UserDatabase.getInstance(getActivity()).isAudioInstalled(LanguageDatabase.getInstance(getActivity()).getLanguageNameById(prefs.getInt("target_language_id", 0)))) {
					Intent in = new Intent(getActivity(), GameLevelActivity.class);
					in.putExtra("selGame", selectedGame);
					startActivity(in);
					} else {
						// Without audio, the user sees a toast and the host activity is closed
						// instead of a game starting.
						System.out.println(labels.get("msgStopMultipleDownloading"));
						AppHelper.showStyledToastWithDuration(getActivity().getApplicationContext(), labels.get("msgStopMultipleDownloading"), Toast.LENGTH_SHORT);
						getActivity().finish();
					}
					return true;
				}
			});
		} else {
			audioList.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView arg0, View arg1,
						int arg2, int arg3, long arg4) {
					
					// Without pronunciation there are only two rows: 0→5 and 1→6.
					switch (arg3) {
					case 0:
						selectedGame = 5;
						break;
					case 1:
						selectedGame = 6;
						break;
	
					default:
						break;
	
					}
					if(UserDatabase.getInstance(getActivity()).isAudioInstalled(LanguageDatabase.getInstance(getActivity()).getLanguageNameById(prefs.getInt("target_language_id", 0)))) {
					Intent in = new Intent(getActivity(), GameLevelActivity.class);
					in.putExtra("selGame", selectedGame);
					startActivity(in);
					} else {
						System.out.println(labels.get("msgStopMultipleDownloading"));
						AppHelper.showStyledToastWithDuration(getActivity().getApplicationContext(), labels.get("msgStopMultipleDownloading"), Toast.LENGTH_SHORT);
						getActivity().finish();
					}
					return true;
				}
			});
		}
	}

	// asks whether to download the image package before starting an image game
	private void showImageDownloadDialog() {


		// Shows a non-cancelable prompt, so the user must pick OK or Cancel; both paths end in a
		// game or a toast.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(labels.get("lblDownloadImagesAlert"));
		builder.setCancelable(false);

		builder.setPositiveButton(labels.get("lblOkAlert"),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The first branch requires a network to be available while neither Wi-Fi
						// nor mobile reports connected. In that case it starts the image download
						// service with "isImage" set and launches the game.
						dialog.dismiss();
						if (!AppHelper.isWifiConnected(getActivity())
								&& !AppHelper.isMobileConnected(getActivity())
								&& AppHelper.isNetworkAvailable(getActivity())) {
							Intent downloadService = new Intent(getActivity(),
									DownloadPackageService.class);
							downloadService.putExtra("isImage", true);
							getActivity().startService(downloadService);
							Intent intent = new Intent(getActivity(),
									GameLevelActivity.class);
							intent.putExtra("selGame", selectedGame);
							startActivity(intent);

							// Setting "image_dialog_counter" to true makes later image taps start
							// the game directly, without prompting.
							prefsEditor = prefs.edit();
							prefsEditor.putBoolean("image_dialog_counter", true);
							prefsEditor.commit();
							
						} else if (!AppHelper.isNetworkAvailable(getActivity())){

							Toast.makeText(getActivity(),
									labels.get("msgInternetErrorAlert"),
									Toast.LENGTH_SHORT).show();
						} else if ((!AppHelper.isWifiConnected(getActivity())
								&& !AppHelper.isMobileConnected(getActivity()))) {
							Toast.makeText(getActivity(),
									labels.get("msgInternetErrorAlert"),
									Toast.LENGTH_SHORT).show();
						} 
						else {
							// With Wi-Fi or mobile connected and a network available, it starts
							// the download and the game, then marks imagePackReady.
							Intent downloadIntent = new Intent(getActivity(),
									DownloadPackageService.class);
							downloadIntent.putExtra("isImage", true);
							getActivity().startService(downloadIntent);
							Intent intent1 = new Intent(getActivity(),
									GameLevelActivity.class);
							intent1.putExtra("selGame", selectedGame);
							startActivity(intent1);

							prefsEditor = prefs.edit();
							// The flag is set to false here, so the next tap reaches the
							// imagePackReady check in the click listener instead of skipping it.
							imagePackReady = true;
							prefsEditor.putBoolean("image_dialog_counter", false);
							prefsEditor.commit();
						}
						
					}
				});

		builder.setNegativeButton(labels.get("lblCancelAlert"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancel still records the dialog as answered, shows a long toast and then
						// launches the chosen game.
						prefsEditor = prefs.edit();
						prefsEditor.putBoolean("image_dialog_counter", true);
						prefsEditor.commit();
						
						AppHelper.showStyledToastWithDuration(
								getActivity(),labels.get("lblDownloadImagesPackageAlert"),
								Toast.LENGTH_LONG);
						
						Intent intent5 = new Intent(getActivity(),GameLevelActivity.class);
						intent5.putExtra("selGame", selectedGame);
						startActivity(intent5);
					}
				});
		// The message view exists only after the dialog is shown, so findViewById runs after show;
		// calling it earlier would return null.
		AlertDialog alert = builder.show();
		TextView messageText = (TextView) alert
				.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
		alert.show();
	}
	
	@Override
	public void onAttach(Context activity) {
		// The cast assumes the fragment is attached to an Activity; it is kept for the
		// LanguageDatabase lookup in onActivityCreated.
		this.activity = (Activity)activity;
		super.onAttach(activity);

	}
}
