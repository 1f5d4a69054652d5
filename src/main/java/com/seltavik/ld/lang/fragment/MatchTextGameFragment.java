/*
 * Runs a timed word-matching game: a background task loads word pairs from the language database,
 * then five word views and six option views are filled, and the player taps a word and then the
 * option holding its translation. A correct option marks the pair matched, draws a connecting line
 * through a new LineView added to the match list, and raises the score; a wrong one flashes the
 * option, counts a wrong attempt and lowers the score. The line endpoints reach each LineView
 * through shared fields, and every line drawn is recorded so it can be replayed after a pause.
 * Once the matched count equals the requested question total, the score card opens after a
 * one-second delay.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.MatchScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Question2;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.PointsCounter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MatchTextGameFragment extends Fragment {

	private RelativeLayout matchList;
	/**
	 * Stays null until LoadTask finishes, and stays null if the database query throws, in which
	 * case the activity is closed instead of showing the board.
	 */
	ArrayList<Question2> wordPairs = null;
	/**
	 * After the shuffle in setupBoard, option i shows the translation of wordPairs.get(i);
	 * setOptionsEnabled depends on this index alignment.
	 */
	private TextView[] optionViews;
	private TextView timeView;
	private TextView scoreView;
	/**
	 * Despite the name, these are the five text views that show the words to be matched.
	 */
	private TextView[] imageViews;
	private Button soundButton;
	
	/**
	 * Endpoints of the next line to draw; click handlers set them just before adding a LineView,
	 * and its onDraw reads them, or overwrites them while replaying.
	 */
	private float lineEndX;
	private float lineEndY;
	private float lineStartX;
	private float lineStartY;
	
	private Activity activity;
	private ProgressDialog loadingDialog;
	private ImageView overlay;
	private Button resumeButton;
	private Timer timer;
	private int elapsedSeconds;
	/**
	 * View id of the word highlighted before the current tap; 0 stands for none and is restored
	 * after every correct match.
	 */
	private int lastSelectedId;
	private int selectedId;
	private TextView wrongAttemptsView;
	private PointsCounter scoreCounter; 
	private int totalQuestionsField= 0;
	private int selectedIndex;
	/**
	 * True from a word tap until that word is matched; the resume button passes it to
	 * setOptionsEnabled to restore the option state.
	 */
	private boolean answerPending = false;
	private Animation zoomOutAnimation;
	/**
	 * Set by onPause; timer ticks are skipped while it is true, so the elapsed time freezes.
	 */
	private boolean paused = false;
	private LoadTask loadTask = null;
	private HashMap<String,String> labels;
	private int matchedCount = 0;
	private int totalTimeSpent;
	private int wrongAttempts = 0;
	private int totalAttempts = 0;
	private boolean finished = false;
	/**
	 * Set after a correct match and cleared by the next word tap; while set, a tap does not
	 * repaint the previously highlighted word.
	 */
	private boolean keepSelection = false;
	private boolean firstResume = true;
	private SoundPlayer soundPlayer;
	public static boolean isRunning = false;
	private boolean soundOn = true;
	private SharedPreferences prefs;
	private Editor prefsEditor;
	private int level;
	/**
	 * Fixed at 1 here; the resume button only unpauses the game when it equals 1.
	 */
	private int gameMode = 1;
	/**
	 * Switches LineView.onDraw between drawing and recording a new line (false) and only replaying
	 * recorded lines (true, after resume).
	 */
	private boolean redrawingLines = false;
	/**
	 * Bounds passed to the database query, chosen from the level in onActivityCreated.
	 */
	private int lowerLimit = 0 ;
	private int upperLimit = 0 ;
	private int selectedGameId = 0;
	
	private TextView  matchedView ;
	/**
	 * Resource id of the option that matches the first word during the hint, set by
	 * setHintOptionId.
	 */
	private int hintOptionId = 0;
	private String selectedText ;
	/**
	 * One-shot flag: when set, the next setOptionsEnabled(true) disables the unmatched options
	 * instead of enabling them, then clears it.
	 */
	private boolean matchWasCorrect=false;
	private c.a.a.a.b_2.a_2 hintBuilder;
	private int hintStep = 1;
	/**
	 * True while the first-run hint is showing; onResume then clears the overlay instead of
	 * leaving the board paused.
	 */
	private boolean hintShown = false;
	private c.a.a.a.b_2 hint;


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_match_text_game, container, false);
		// The same preferences hold the sound setting, the one-time hint flag and the flag telling
		// that the score card relaunched this game.
		prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		return rootView;
	}

	@Override
	public void onActivityCreated(final android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		labels = ActionBarHomeActivity.loadLanguageStrings();

		imageViews = new TextView[5];
		optionViews = new TextView[6];
		matchList = (RelativeLayout) getView().findViewById(R.id.match_list);
		overlay = (ImageView) getView().findViewById(R.id.iv_transparent);

		imageViews[0] = (TextView) getView().findViewById(R.id.image1);
		imageViews[1] = (TextView) getView().findViewById(R.id.image2);
		imageViews[2] = (TextView) getView().findViewById(R.id.image3);
		imageViews[3] = (TextView) getView().findViewById(R.id.image4);
		imageViews[4] = (TextView) getView().findViewById(R.id.image5);

		optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
		optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
		optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
		optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
		optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
		optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);
		
		wrongAttemptsView = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		wrongAttemptsView.setText(wrongAttempts+"");
		
		timeView = (TextView) getView().findViewById(R.id.tv_time);
		scoreView = (TextView) getView().findViewById(R.id.tv_score);
		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);
		activity = getActivity();
		zoomOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.zoomout);

		resumeButton.setText(labels.get("lblResume"));
		selectedGameId = getActivity().getIntent().getIntExtra(
				"selGame", 10);

		for(int i=0;i<imageViews.length;i++){
			imageViews[i].setMovementMethod(new ScrollingMovementMethod());
		}
		for(int i=0;i<optionViews.length;i++){
			optionViews[i].setMovementMethod(new ScrollingMovementMethod());
		}

		// Must exist before any LineView draws, because every onDraw reads and appends to this
		// list.
		drawnLines = new ArrayList<LineCoords>();
		// The game ends when matchedCount equals this value; the hint's demo match counts toward
		// it.
		totalQuestionsField = getActivity().getIntent().getIntExtra(
				"totalQuestions",
				getResources().getInteger(R.integer.default_questions));
		level = getActivity()
				.getIntent()
				.getIntExtra("level",
						getResources().getInteger(R.integer.default_level));

		// Level 1 uses the easy range, level 2 the hard range, and any other value falls back to
		// the easy range.
		if (level == 1) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		} else if (level == 2) {
			lowerLimit = activity.getResources().getInteger(
					R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		} else {
			lowerLimit = activity.getResources().getInteger(
					R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(
					R.integer.easy_upper_limit);
		}

		scoreCounter = new PointsCounter();
		soundPlayer = new SoundPlayer(getContext());
		loadTask = new LoadTask();
		// execute runs onPreExecute synchronously on this thread, which creates loadingDialog, so
		// the cancel listener below can be attached; setting it before this call would dereference
		// null.
		loadTask.execute();

		loadingDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Backing out of the loading dialog stops the load and closes the screen rather
				// than showing an empty board.
				loadTask.cancel(true);
				activity.finish();
			}
		});
		resumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the pause overlay; in mode 1 it restarts the timer, switches LineViews to
				// replay mode so no new line is recorded, re-enables the board and then restores
				// options from answerPending.
				overlay.setVisibility(ImageView.INVISIBLE);
				resumeButton.setVisibility(Button.INVISIBLE);
				if (gameMode == 1) {
					paused = false;
					redrawingLines = true;
					AppHelper.enableViews(matchList);
					setOptionsEnabled(answerPending);
				}
			}
		});

		if (prefs.getBoolean("sp_set_game_sound", true)) {
			soundOn = true;
			soundButton
					.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundOn = false;
			soundButton
					.setBackgroundResource(R.drawable.btn_sound_off);
		}
		
		// When the score card relaunched this game, the flag is consumed and the per-game sound
		// choice carried in the intent overrides the stored setting; the extra key must match the
		// one written in finishGame.
		if(prefs.getBoolean("activity_call_by_scorecard", false)){
			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			boolean particular_game_sound = getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true);
			if(particular_game_sound){
				soundOn = true;
				soundButton .setBackgroundResource(R.drawable.btn_sound_on);
			}else{
				soundOn = false;
				soundButton .setBackgroundResource(R.drawable.btn_sound_off);
			}
		}
		
		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the in-memory flag changes; the choice is not written to preferences, but
				// finishGame passes it on to the score card.
				if (soundOn) {
					soundOn = false;
					soundButton
							.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton
							.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});
	}

	/**
	 * wordPairs must hold at least six entries, or get throws. The word views take the first five
	 * pairs before the shuffle, so a pair beyond the fifth only ever appears as an option, and
	 * after the shuffle the options no longer line up with the words. Each word gets its own click
	 * listener here; options get listeners only through setOptionsEnabled.
	 */
	private void setupBoard() {
		for (int i = 0; i < imageViews.length; i++) {
			Question2 pair = wordPairs.get(i);
			System.out.println(pair.getWord());
			imageViews[i].setText(pair.getWord());
			imageViews[i].setOnClickListener(new ImageClickListener());
		}
		Collections.shuffle(wordPairs);

		for (int i = 0; i < optionViews.length; i++) {
			Question2 pair = wordPairs.get(i);

			optionViews[i].setText(pair.getTranslation());
			
		}

		// The first tick, 500 ms later, therefore displays 1.
		elapsedSeconds = 1;
		// The hint appears only the first time; the flag is cleared at once, and in that case the
		// timer is started from the hint's completion branch instead of here.
		if (prefs.getBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME", true)) {
			prefsEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_GAME",  false).apply();
			showHint();
			hintShown = true;
		} else {
			startTimer();
		}
	}

	/**
	 * Timer tasks run on a background thread, so each tick hands the display update and the
	 * increment to the UI thread. The first tick comes after 500 ms, then one every second, and
	 * ticks while paused do nothing.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (!paused && (activity != null)) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							timeView.setText(elapsedSeconds + "");

							elapsedSeconds++;
						}
					});
				}
			}
		}, 500, 1000);
	}
	
	/**
	 * With true, each option is paired with wordPairs.get(i): options of matched pairs are
	 * disabled, unmatched ones get a fresh listener, or are disabled if matchWasCorrect is set.
	 * For example, after the hint's match every option is disabled until the next word tap calls
	 * this again with the flag already cleared.
	 */
	private void setOptionsEnabled(boolean enabled) {
	
		if (enabled) {
			for (int i = 0; i < optionViews.length; i++) {
				Question2 pair = wordPairs.get(i);
				if(!pair.isMatched()){
					if (matchWasCorrect) {
					optionViews[i].setEnabled(false);
					optionViews[i].setClickable(false);
					}else{
						optionViews[i].setEnabled(true);
						optionViews[i].setOnClickListener(new OptionClickListener());
					}
				}else{
					optionViews[i].setEnabled(false);
					optionViews[i].setClickable(false);
					
				}
			}
			matchWasCorrect = false;
		} else {
			// With false, every option is disabled regardless of matched state, so none can be
			// tapped until a word is selected.
			for (int i = 0; i < optionViews.length; i++) {
				optionViews[i].setClickable(false);
				optionViews[i].setEnabled(false);
			}
		}
	}
	
	private void showHint() {
		
		hintBuilder = new c.a.a.a.b_2.a_2(activity);
		hintBuilder.a(labels.get("lblWordHintFirst"));
		hintBuilder.a(c.a.a.a.b_2.c_2.center);
		hintBuilder.a(c.a.a.a.b_2.b_3.outside);
		hintBuilder.a(imageViews[0]);
		// Walks through one demo match: first the word, then its matching option
		hintBuilder.a(new c.a.a.a.b_2.d() {

			@Override
			public void a(View view) {

				// Tapping the first word highlights it and looks up its option, which also marks
				// that pair matched before the option is tapped.
				if (view.getId() == R.id.image1) {
					hintBuilder.a( labels.get("lblHintSecond"));
					imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
					selectedText = imageViews[0].getText().toString();
					View optionView = findOptionFor(selectedText);
					hintBuilder.a(optionView);
					hintBuilder.a();
				} else if (view.getId() == hintOptionId) {
					// Repeats the line setup of a correct match but plays no sound and changes
					// neither score nor attempt counts.
					int [] location = new int [2] ;
					imageViews[0].getLocationInWindow(location);
					tempX = location[0];
					tempY = location[1];
					tempWidth = imageViews[0].getWidth();
					tempHeight = imageViews[0].getHeight();
					
					lineStartX = tempX+tempWidth;
					lineStartY = tempY-tempHeight;
					
					
					
					matchedView = (TextView) getView().findViewById(hintOptionId);
					matchedView.getLocationInWindow(location);
					tempX = location[0];
					tempY = location[1];
					tempWidth = matchedView.getWidth();
					tempHeight = matchedView.getHeight();
					
					lineEndX = tempX;
					lineEndY = tempY-tempHeight;
					imageViews[0].setAnimation(null);
					matchedView.setEnabled(false);
					// Makes the following setOptionsEnabled(true) disable all unmatched options
					// until the player taps a word.
					matchWasCorrect = true;
					setOptionsEnabled(true);
					matchedCount++;
					imageViews[0].setEnabled(false);
					imageViews[0].setClickable(false);
					// The new LineView draws from the line fields set above, so they must be
					// assigned before this call.
					matchList.addView(new LineView(activity));
					matchedView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
					imageViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
					matchedView.setTextColor(activity.getResources().getColor(R.color.white));
					imageViews[0].setTextColor(activity.getResources().getColor(R.color.white));
					// The timer only starts once the demo match is done, so time spent on the hint
					// is not counted.
					startTimer();
					hintShown = false;
					return;
				}
				hint = hintBuilder.a();
				hint.b();
				
			}
		});
		hint = hintBuilder.a();
		hint.b();
		
	}

	/**
	 * Two passes: first the translation of the first pair whose word equals selectedText is found
	 * and that pair is marked matched, then the option showing that translation is found and its
	 * index recorded. Returns null if no option shows the translation.
	 */
	private View findOptionFor(String selectedText) {

		TextView view = null;
		String optionText = null;
		
		for (int i = 0; i < wordPairs.size(); i++) {
			Question2 word = wordPairs.get(i);
			if (selectedText.equals(word.getWord())) {
				optionText = word.getTranslation();
				word.setMatched(true);
				break;
			}
		}
		
		for (int i = 0; i < optionViews.length; i++) {
			TextView optionView = optionViews[i];
			if (optionView.getText().toString().equals(optionText)) {
				view = optionView;
				setHintOptionId(i);
				break;
			}
		}
		return view;
	}

	/**
	 * Maps option index 0 to 5 onto its view id; any other index falls back to the first option.
	 */
	private void setHintOptionId( int textViewId) {
		
		switch (textViewId) {
		case 0:
			hintOptionId = R.id.tv_option_a;
			break;
		case 1:
			hintOptionId = R.id.tv_option_b;
			break;
		case 2:
			hintOptionId = R.id.tv_option_c;
			break;
		case 3:
			hintOptionId = R.id.tv_option_d;
			break;
		case 4:
			hintOptionId = R.id.tv_option_e;
			break;
		case 5:
			hintOptionId = R.id.tv_option_f;
			break;
		default:
			hintOptionId = R.id.tv_option_a;
			break;
		}
		
	}

	/**
	 * totalTimeSpent is only taken when a timer exists, otherwise it stays 0. The intent is built
	 * on every call, but the finished guard lets the activity close and the score card start only
	 * once.
	 */
	private void finishGame() {
		if (timer != null) {
			totalTimeSpent = elapsedSeconds;
			timer.cancel();
		}

		int championshipPoints = Math.round(scoreCounter.getValue());
		Intent intent = new Intent(activity, MatchScoreCardActivity.class);
		intent.putExtra("totalQuestions", totalQuestionsField);
		intent.putExtra("level", level);
		intent.putExtra("totalTime", totalTimeSpent);
		intent.putExtra("score", championshipPoints);
		// The key spelling must match the one read back in onActivityCreated when the score card
		// relaunches the game.
		intent.putExtra("praticular_game_sound_set",soundOn);
		intent.putExtra("wrongAttempts", wrongAttempts);
		intent.putExtra("totalAttempts", totalAttempts);
		intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
		intent.putExtra("selGame", selectedGameId);
		if (!finished) {
			finished = true;
			activity.finish();
			startActivity(intent);
		}
	}

	/**
	 * Shows a cancelable dialog on the UI thread, runs the database query off the main thread,
	 * then either closes the activity or builds the board.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			loadingDialog = ProgressDialog.show(activity, null,
					labels.get("msgDataLoading"), true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Asks for as many pairs as there are option views; any exception only prints its
				// trace and leaves wordPairs null.
				wordPairs = LanguageDatabase.getInstance(activity)
						.getRandomWordPairs(lowerLimit,
								upperLimit, activity, optionViews.length);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		protected void onLoadFinished(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the null check, so it closes on both outcomes.
			loadingDialog.dismiss();
			if (wordPairs == null) {
				activity.finish();
				return;
			}
			setupBoard();
		}
	}

	/**
	 * Marks an answer as pending, enables the unmatched options and leaves replay mode so the next
	 * LineView records its line. Example: tapping word 1 then word 3 resets word 1 to the border
	 * background and stores word 3's id in lastSelectedId.
	 */
	private class ImageClickListener implements OnClickListener {
		@Override
		public void onClick(final View view) {
			answerPending = true;
			redrawingLines = false;
			setOptionsEnabled(answerPending);
			view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
			for (int i = 0; i < imageViews.length; i++) {
				if (view.getId() == imageViews[i].getId()) {
					selectedText = imageViews[i].getText().toString();
					selectedIndex = i;
					selectedId = view.getId();
					break;
				}
			}
			
			if (lastSelectedId == 0) {
				lastSelectedId = selectedId;
			}else if(lastSelectedId != selectedId && !keepSelection ){
				
				for(int i=0;i<imageViews.length;i++){
					if(lastSelectedId == imageViews[i].getId()){
						imageViews[i].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
						break;
					}
				}
				lastSelectedId = selectedId;
			}
			
			keepSelection=false;
		}
	}
	
	/**
	 * Looks up the expected translation of the selected word (first pair with that word) and the
	 * text and index of the tapped option, then compares the two strings.
	 */
	private class OptionClickListener implements OnClickListener {
		@Override
		public void onClick(final View view) {
			int [] location = new int [2] ;

			String answer = null;
			for (int i = 0; i < wordPairs.size(); i++) {
				Question2 word = wordPairs.get(i);
				if (selectedText.equals(word.getWord())) {
					answer = word.getTranslation();
					break;
				}
			}

			String clickedAnswer = null;
			int clickedIndex=0;
			for (int i = 0; i < optionViews.length; i++) {
				if(view.getId()==optionViews[i].getId()){
					clickedAnswer = optionViews[i].getText().toString();
					clickedIndex=i;
					break;
				}
			}
			System.out.println("answer: " + answer + "  clickedAnswer: "
					+ clickedAnswer);
			if (clickedAnswer.equals(answer)) {
				System.out.println("current question id : " + selectedIndex);

				// Start is the word view's right edge and end is the option's left edge, both
				// raised by the view's height. Example: a word at window (20, 300), width 200,
				// height 80 gives start (220, 220); an option at (400, 300), height 80 gives end
				// (400, 220).
				imageViews[selectedIndex].getLocationInWindow(location);
				tempX = location[0];
				tempY = location[1];
				tempWidth = imageViews[selectedIndex].getWidth();
				tempHeight = imageViews[selectedIndex].getHeight();
				
				lineStartX = tempX+tempWidth;
				lineStartY = tempY-tempHeight;
				
				optionViews[clickedIndex].getLocationInWindow(location);
				tempX = location[0];
				tempY = location[1];
				tempWidth = optionViews[clickedIndex].getWidth();
				tempHeight = optionViews[clickedIndex].getHeight();
				
				lineEndX = tempX;
				lineEndY = tempY-tempHeight;
				// Record mode, so the LineView added below stores this line in drawnLines.
				redrawingLines = false;
				
				imageViews[selectedIndex].setAnimation(null);
				optionViews[clickedIndex].setEnabled(false);
				imageViews[selectedIndex].setEnabled(false);
				imageViews[selectedIndex].setClickable(false);
				matchList.addView(new LineView(activity));
				if (soundOn) {
					soundPlayer
							.playSound(R.raw.right);
				}
				optionViews[clickedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
				imageViews[selectedIndex].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_green));
				optionViews[clickedIndex].setTextColor(activity.getResources().getColor(R.color.white));
				imageViews[selectedIndex].setTextColor(activity.getResources().getColor(R.color.white));
				
				// Marks the first pair whose translation equals the tapped text.
				for (int i = 0; i < wordPairs.size(); i++) {
					Question2 word = wordPairs.get(i);
					if (clickedAnswer.equals(word.getTranslation())) {
						word.setMatched(true);
						break;
					}
				}
				totalAttempts++;
				answerPending = false;
				// Disables every option until another word is tapped; resetting lastSelectedId
				// keeps the next tap from repainting this green word with the border.
				setOptionsEnabled(answerPending);
				keepSelection = true;
				lastSelectedId= 0;
				matchedCount++;
				// Receives the running match count, for example 3 on the third correct match.
				scoreCounter.increment(matchedCount);
				scoreView.setText(Math.round(scoreCounter.getValue()) + "");

				
			} else {
				
				
				// The option flashes red for 100 ms and stays enabled, and the word stays selected
				// so the player can try another option.
				view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_red));
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));
						
					}
				}, 100);
				
				
				if (soundOn) {
					soundPlayer.playSound(
							R.raw.wrong);
				}
				totalAttempts++;
				scoreCounter.decrement();
				scoreView.setText(Math.round(scoreCounter.getValue()) + "");
				wrongAttempts++;
				wrongAttemptsView.setText(wrongAttempts+"");

			}

			// Checked after every option tap; the one-second delay leaves the last line and sound
			// visible, and isAdded skips finishing once the fragment has been detached.
			if (matchedCount == totalQuestionsField) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isAdded()) finishGame();
					}
				}, 1000);
			}
		}
	}

	@Override
	public void onStart(){
		// Re-enables the board whenever the fragment becomes visible.
		AppHelper.enableViews(matchList);
		super.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}


	@Override
	public void onAttach(Context activity) {
		// Stored before super so the timer's null check on activity sees it as soon as the
		// fragment is attached.
		this.activity = (Activity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// The first resume follows creation and shows no overlay; later resumes cover the board
		// with the overlay and resume button and disable the views.
		if (firstResume) {
			firstResume = false;
		} else {
			overlay.setVisibility(ImageView.VISIBLE);
			resumeButton.setVisibility(Button.VISIBLE);
			AppHelper.disableViews(matchList);
		}
		// While the hint is up, the pause overlay is cleared at once and the board enabled again.
		if(hintShown){
			overlay.setVisibility(ImageView.INVISIBLE);
			resumeButton.setVisibility(Button.INVISIBLE);
			paused = false;
			setOptionsEnabled(true);
			AppHelper.enableViews(matchList);
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread, which would otherwise keep posting ticks.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Scratch values shared by the hint and the option handler while computing line endpoints.
	 */
	private int tempX, tempY, tempWidth, tempHeight;

	/**
	 * A new instance is added to the match list on each match, and every instance draws all
	 * recorded lines plus, in record mode, the current one.
	 */
	private class LineView extends View {

		Paint paint = new Paint();

		@SuppressLint("ResourceAsColor") public LineView(Context context) {
			super(context);
			paint.setColor(Color.parseColor("#009E63"));
			// Lines are 10 pixels wide.
			paint.setStrokeWidth(10);
		}

		private float drawStartX;
		private float drawStartY;
		private float drawEndX;
		private float drawEndY;

		@Override
		protected void onDraw(Canvas canvas) {
				// In record mode each call draws the recorded lines, then the line from the shared
				// fields, and appends that line to drawnLines.
				if(!redrawingLines){
					super.onDraw(canvas);
					
					for(int i=0;i<drawnLines.size();i++){
						drawStartX = drawnLines.get(i).getStartX();
						drawStartY = drawnLines.get(i).getStartY();
						drawEndX = drawnLines.get(i).getEndX();
						drawEndY = drawnLines.get(i).getEndY();
						
						System.out.println(" coodinates :" + lineStartX + " " + lineStartY +" "+ lineEndX + " "+ lineEndY);
						canvas.drawLine(drawStartX, drawStartY, drawEndX, drawEndY, paint);
						
					}
					
						
					
					canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
					
					
					currentLine = new LineCoords();
					currentLine.setStartX(lineStartX);
					currentLine.setStartY(lineStartY);
					currentLine.setEndX(lineEndX);
					currentLine.setEndY(lineEndY);
					
					drawnLines.add(currentLine);
				}else{
				
					// After resuming, only the lines already recorded are drawn again
					for(int i=0;i<drawnLines.size();i++){
						// Replay writes each recorded line into the shared fields, so afterwards
						// they hold the last recorded line.
						lineStartX = drawnLines.get(i).getStartX();
						lineStartY = drawnLines.get(i).getStartY();
						lineEndX = drawnLines.get(i).getEndX();
						lineEndY = drawnLines.get(i).getEndY();
						
						System.out.println(" coodinates :" + lineStartX + " " + lineStartY +" "+ lineEndX + " "+ lineEndY);
						canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
					}
					
								
				}
		}
	}  
	/**
	 * Every line drawn in record mode, shared by all LineView instances and replayed after a
	 * resume.
	 */
	private ArrayList<LineCoords> drawnLines;
	private LineCoords currentLine;
	
	/**
	 * Plain holder for one line's endpoints.
	 */
	private class LineCoords {
		
		private float startX;
		private float startY;
		private float endX;
		private float endY;
		
		public void setStartX(float x) {
			startX = x;
		}
		
		public void setStartY(float y) {
			startY = y;
		}
		
		public void setEndX(float x) {
			endX = x;
		}
		
		public void setEndY(float y) {
			endY = y;
		}
		
		public float getStartX() {
			return startX;
		}
		
		public float getStartY() {
			return startY;
		}
		
		public float getEndX() {
			return endX;
		}
		
		public float getEndY() {
			return endY;
		}
	}

}
