/*
 * Shows three expandable lists of games (text, image and audio) and starts GameLevelActivity with
 * an integer game code in the "selGame" extra when a child row is tapped. onActivityCreated checks
 * the target language to decide two things: whether the pronunciation game joins the audio list,
 * and whether a fourth text game is listed. It then installs the click listener that matches each
 * name array, so every row position maps to a fixed code. Image rows are gated by preference
 * flags, a static flag and network state, and may first pass through showDownloadDialog. Audio
 * rows start only when the language's audio is recorded as installed.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.DownloadPackageService;
import com.seltavik.ld.lang.activity.GameLevelActivity;
import com.seltavik.ld.lang.adapter.GameExpandableAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.HashMap;

public class GameTabFragment extends Fragment {

	/**
	 * Host activity, set in onAttach, which runs before onActivityCreated, so it is already
	 * non-null when passed to LanguageDatabase there.
	 */
	private Activity activity;

	/**
	 * Code of the last tapped row. It is written by every click listener and read later by the
	 * showDownloadDialog buttons, so the dialog opens the image game whose tap brought it up.
	 */
	private int selectedGame = 0;
	private HashMap<String, String> strings;

	private ExpandableListView textList, imageList, audioList;

	/**
	 * labels holds the group titles in the order text, image, audio, and indices 0 to 2 are used
	 * in that order when the adapters are built.
	 */
	private String[] labels, textGameNames, audioGameNames, imageGameNames;

	private GameExpandableAdapter adapter;

	private Button nextButton;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * True when showsLangTag accepts the stored target language id. It puts the pronunciation game
	 * first in the audio list and selects the three-code audio listener.
	 */
	private boolean hasPronounceGame = false;

	/**
	 * True only when the target language name matches the American or British English name,
	 * ignoring case. It adds a fourth text game and the listener that maps it.
	 */
	private boolean hasExtraGame = false;

	/**
	 * Static, so it outlives this fragment and is shared by every instance in the process, but it
	 * is not saved in preferences. Only the connected branch of the dialog's positive button sets
	 * it, and after that image rows skip the dialog while a connection is up.
	 */
	private static boolean downloadAccepted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_game_tabs, container,
				false);

		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Every label and game name below is looked up in this map by key, so it must be loaded
		// first.
		strings = ActionBarHomeActivity.loadLanguageStrings();
		textList = (ExpandableListView) getView().findViewById(R.id.elv_text);
		imageList = (ExpandableListView) getView().findViewById(R.id.elv_image);
		audioList = (ExpandableListView) getView().findViewById(R.id.elv_audio);

		nextButton = (Button) getView().findViewById(R.id.btn_next);

		// The same preference file supplies the target language id and the image flags, and
		// showDownloadDialog writes image_dialog_counter back to it.
		prefs = getActivity().getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

		labels = new String[] { strings.get("lblText"),
				strings.get("lblImage"), strings.get("lblAudio") };

		if (LanguageDatabase.getInstance(activity).showsLangTag(
				prefs.getInt("target_language_id", 0))) {
			hasPronounceGame = true;
		}

		// Checking if a language has extra game
		if (AppHelper.targetLanguageName
				.equalsIgnoreCase(AppHelper.americanEnglishName)) {
			hasExtraGame = true;
		} else if (AppHelper.targetLanguageName
				.equalsIgnoreCase(AppHelper.britishEnglishName)) {
			hasExtraGame = true;
		}

		// The order of these names must match the switch cases in the text listener, because a
		// row's position selects its code.
		if (!hasExtraGame) {
			textGameNames = new String[] {
					strings.get("lblGameArmyOfCategories"),
					strings.get("lblGameScramble"),
					strings.get("lblWordMatch"), };
		} else {
			textGameNames = new String[] {
					strings.get("lblGameArmyOfCategories"),
					strings.get("lblGameScramble"),
					strings.get("lblWordMatch"),
					strings.get("lblGameGuessTheWord") };
		}

		// With the pronunciation game first, the two other audio games move down one position,
		// which is why a separate listener is needed.
		if (hasPronounceGame) {
			audioGameNames = new String[] {
					strings.get("lblPronounceGameText"),
					strings.get("lblAudioGameSoundChamp"),
					strings.get("lblAudioGameSoundDIce") };
		} else {
			audioGameNames = new String[] {
					strings.get("lblAudioGameSoundChamp"),
					strings.get("lblAudioGameSoundDIce") };
		}

		imageGameNames = new String[] { strings.get("lblVisualRoundQuiz"),
				strings.get("lblIMageMatch"),
				strings.get("lblGuessVisualForWord") };

		// The adapter field is reassigned three times. Each list keeps its own adapter, and the
		// field ends up holding the audio one.
		adapter = new GameExpandableAdapter(getActivity(), labels[0],
				textGameNames, strings);
		textList.setAdapter(adapter);

		adapter = new GameExpandableAdapter(getActivity(), labels[1],
				imageGameNames, strings);
		imageList.setAdapter(adapter);

		adapter = new GameExpandableAdapter(getActivity(), labels[2],
				audioGameNames, strings);
		audioList.setAdapter(adapter);

		System.out.println(" target lang :" + AppHelper.baseLanguageName + " "
				+ AppHelper.americanEnglishName);

		if (!hasExtraGame) {
			System.out.println(" target lang :" + AppHelper.baseLanguageName + " "
					+ AppHelper.americanEnglishName);
			textList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					// Positions map to the codes GameLevelActivity expects, not to the positions
					// themselves: row 0 gives 0, row 1 gives 4, row 2 gives 12.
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
					}

					Intent intent = new Intent(GameTabFragment.this
							.getActivity(), GameLevelActivity.class);
					intent.putExtra("selGame", selectedGame);
					startActivity(intent);
					System.out.println("selgame :" + selectedGame);

					// Returning true marks the child click as handled.
					return true;
				}
			});

		} else {

			textList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					// Same mapping as the three-game listener, plus row 3 (the extra game) giving
					// code 3.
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
					}

					Intent intent = new Intent(GameTabFragment.this
							.getActivity(), GameLevelActivity.class);
					intent.putExtra("selGame", selectedGame);
					startActivity(intent);

					System.out.println("selgame :" + selectedGame);
					return true;
				}
			});

		}

		imageList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Image rows 0, 1 and 2 give codes 10, 11 and 13.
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
				}

				// The game opens directly when "complete" is true or when "image_dialog_counter"
				// is true. Example: on a first tap with neither flag set, the dialog appears; once
				// either dialog button has set image_dialog_counter, later taps come straight
				// here.
				if (prefs.getBoolean("complete", false)) {
					Intent intent = new Intent(GameTabFragment.this
							.getActivity(), GameLevelActivity.class);
					intent.putExtra("selGame", selectedGame);
					startActivity(intent);

				} else if (prefs.getBoolean("image_dialog_counter", false)) {
					Intent intent = new Intent(GameTabFragment.this
							.getActivity(), GameLevelActivity.class);
					intent.putExtra("selGame", selectedGame);
					startActivity(intent);

				} else {


                    // The download was accepted earlier in this process, but the game starts only
                    // with Wi-Fi or mobile data connected. Otherwise the dialog is shown again.
                    if (downloadAccepted) {
                        if (AppHelper.isWifiConnected(getActivity())
                                || AppHelper.isMobileConnected(getActivity())) {
                            Intent intent = new Intent(GameTabFragment.this
                                    .getActivity(), GameLevelActivity.class);
                            intent.putExtra("selGame", selectedGame);
                            startActivity(intent);

                        } else {
                            showDownloadDialog();
                        }
                    }
                    else{
                        showDownloadDialog();
                    }
                }

				return true;
			}
		});

		if (hasPronounceGame) {
			audioList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					// With the pronunciation game, position 0 is code 8 and the other two follow
					// as in the list without it, 5 then 6.
					switch (childPosition) {
					case 0:
						selectedGame = 8;
						break;
					case 1:
						selectedGame = 5;
						break;
					case 2:
						selectedGame = 6;
						break;
					}
					if (UserDatabase.getInstance(getActivity()).isAudioInstalled(
							LanguageDatabase.getInstance(getActivity())
									.getLanguageNameById(
											prefs.getInt("target_language_id",
													0)))) {
						Intent intent = new Intent(GameTabFragment.this
								.getActivity(), GameLevelActivity.class);
						intent.putExtra("selGame", selectedGame);
						startActivity(intent);
					} else {

						System.out
								.println(strings
										.get("msgStopMultipleDownloading"));
 						// Without installed audio, no game starts. A toast shows
 						// msgStopMultipleDownloading and the host activity is finished instead of
 						// staying on the tabs.
 						AppHelper.showStyledToastWithDuration(GameTabFragment.this.getActivity().getApplicationContext(),
								strings
										.get("msgStopMultipleDownloading"), 0);
						GameTabFragment.this.getActivity().finish();
					}

					return true;
				}
			});

		} else {
			audioList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {

					// Without the pronunciation game, rows 0 and 1 give 5 and 6, the same codes as
					// rows 1 and 2 in the other listener, so each audio game keeps its code in
					// both layouts.
					switch (childPosition) {
					case 0:
						selectedGame = 5;
						break;
					case 1:
						selectedGame = 6;
						break;
					}
					// Same installed-audio check and failure handling as the pronunciation layout.
					if (UserDatabase.getInstance(getActivity()).isAudioInstalled(
							LanguageDatabase.getInstance(getActivity())
									.getLanguageNameById(
											prefs.getInt("target_language_id",
													0)))) {

						Intent intent = new Intent(GameTabFragment.this
								.getActivity(), GameLevelActivity.class);
						intent.putExtra("selGame", selectedGame);
						startActivity(intent);
					} else {

						System.out
								.println(strings
										.get("msgStopMultipleDownloading"));
						AppHelper.showStyledToastWithDuration(GameTabFragment.this.getActivity().getApplicationContext(),
								strings
										.get("msgStopMultipleDownloading"), 0);
						GameTabFragment.this.getActivity().finish();
					}

					return true;
				}
			});

		}

	}

	/**
	 * Both buttons read selectedGame as it stood when the image row opened this dialog. Because
	 * the dialog is not cancelable, the back key cannot dismiss it without a choice.
	 */
	private void showDownloadDialog() {
		// Asks whether to download the image package; either answer opens the game
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(strings.get("lblDownloadImagesAlert"));
        builder.setCancelable(false);

        builder.setPositiveButton(strings.get("lblOkAlert"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Branches are tested in order. If neither Wi-Fi nor mobile is connected
                        // but a network is available, the download starts and the game opens. If
                        // no network is available, msgInternetErrorAlert is toasted and nothing
                        // starts. The final else runs when a network is available and Wi-Fi or
                        // mobile is connected.
                        if (!AppHelper.isWifiConnected(getActivity())
                                && !AppHelper.isMobileConnected(getActivity())
                                && AppHelper.isNetworkAvailable(getActivity())) {
                            Intent intent = new Intent(
                                    GameTabFragment.this.getActivity(),
                                    DownloadPackageService.class);
                            intent.putExtra("isImage", true);

                            getActivity().startService(intent);
                            Intent intent2 = new Intent(GameTabFragment.this
                                    .getActivity(), GameLevelActivity.class);
                            intent2.putExtra("selGame", selectedGame);
                            startActivity(intent2);
                            // Setting image_dialog_counter makes later image taps bypass this
                            // dialog entirely.
                            prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("image_dialog_counter", true);
                            prefsEditor.commit();
                        } else if (!AppHelper.isNetworkAvailable(getActivity())) {
                            Toast
                                    .makeText(
                                            getActivity(),
                                            strings
                                                    .get("msgInternetErrorAlert"),
                                            Toast.LENGTH_SHORT).show();
                        } else if (!AppHelper.isWifiConnected(getActivity())
                                && !AppHelper.isMobileConnected(getActivity())) {
                            Toast
                                    .makeText(
                                            getActivity(),
                                            strings
                                                    .get("msgInternetErrorAlert"),
                                            Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(
                                    GameTabFragment.this.getActivity(),
                                    DownloadPackageService.class);
                            intent.putExtra("isImage", true);
                            getActivity().startService(intent);
                            Intent intent2 = new Intent(GameTabFragment.this
                                    .getActivity(), GameLevelActivity.class);
                            intent2.putExtra("selGame", selectedGame);

                            // Only this branch sets the static flag that lets later taps skip the
                            // dialog while connected.
                            downloadAccepted = true;

                            startActivity(intent2);
                            prefsEditor = prefs.edit();
                            prefsEditor.putBoolean("image_dialog_counter", true);
                            prefsEditor.commit();
                        }
                    }
                });
        builder.setNegativeButton(strings.get("lblCancelAlert"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel also sets image_dialog_counter even though nothing is downloaded,
                        // so the dialog is not offered again; the toast and the game launch
                        // follow.
                        prefsEditor = prefs.edit();
                        prefsEditor.putBoolean("image_dialog_counter", true);
                        prefsEditor.commit();
                        AppHelper.showStyledToastWithDuration(getActivity(),
                                strings.get("lblDownloadImagesPackageAlert"),
                                1);
                        Intent intent2 = new Intent(GameTabFragment.this
                                .getActivity(), GameLevelActivity.class);
                        intent2.putExtra("selGame", selectedGame);
                        startActivity(intent2);

                    }
                });

        // The message TextView exists only once the dialog has been shown, so it is looked up
        // after builder.show() and then centred.
        AlertDialog alert = builder.show();

        TextView msgTxt = (TextView) alert.findViewById(android.R.id.message);
        msgTxt.setGravity(Gravity.CENTER);

        alert.show();
	}

	@Override
	public void onAttach(Context context) {
		// The cast requires the host context to be an Activity; any other context throws
		// ClassCastException here.
		this.activity = (Activity) context;
		super.onAttach(context);
	}

}
