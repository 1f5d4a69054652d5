/*
 * Runs a timed matching round in which five question views show translations and six option views
 * show shuffled words, and the player taps a question and then the option holding its paired word.
 * The word pairs load on a background task behind a progress dialog. Then setupQuestions fills the
 * views and either runs a first-time hint sequence or starts a one-second countdown. A correct tap
 * turns both views green, adds a LineView joining them and raises the score; a wrong tap flashes
 * red and lowers it. Shared fields carry the selection, line endpoints and pause state between
 * listeners, timer ticks and lifecycle callbacks. The score card opens when the match count
 * reaches the requested total or when time runs out.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class TextMatchFragment extends Fragment {

	/**
	 * Loaded word pairs. After the shuffle in setupQuestions, index i here is the pair whose word
	 * is shown in optionViews[i], and setOptionsEnabled relies on that alignment.
	 */
	ArrayList<Question2> questions = null;
	private TextView[] questionViews;
	private TextView[] optionViews;
	private int wrongAttempts = 0;
	private int answeredCount = 0;
    private int totalTime;
    /**
     * Seconds remaining, counted down once per timer tick while not paused.
     */
    private int timeLeft;
	private Timer countdownTimer;
	private int totalQuestions = 0;
	private PointsCounter scoreTracker;
	
	private Activity activity;
	private int level;

    private String selectedAnswer;
    /**
     * View id of the question tapped most recently; previousSelectedId keeps the one before, so
     * its yellow highlight can be cleared.
     */
    private int selectedId;
    private int previousSelectedId;
    /**
     * Set after a correct match so that the next question tap leaves the matched question's green
     * background alone.
     */
    private boolean answerJustCorrect = false;
    private int selectedQuestionIndex;

    private RelativeLayout gameLayout;
    /**
     * Segments shared by every LineView added to the layout, so each of them redraws all matches
     * made so far.
     */
    private ArrayList<LineSegment> drawnLines;
    private LineSegment currentLine;
    /**
     * Endpoints of the newest match line, in window coordinates taken from getLocationInWindow.
     */
    private float lineStartX, lineStartY, lineEndX, lineEndY;
    private float drawX1, drawY1, drawX2, drawY2;
    private int viewX, viewY;

	private Animation zoomOutAnimation;
	
	private TextView tvTime;
	private TextView tvScore;

	private Button resumeButton;
	private Button soundButton;
	private ImageView overlayImage;
	private LoadQuestionsTask dataTask = null;
	private ProgressDialog progressDialog;

	/**
	 * Set in onPause and cleared by the resume button or an active hint; while it is true, timer
	 * ticks do nothing, so the clock stops.
	 */
	private boolean paused = false;


	public static boolean isActive = false;
	private boolean optionChosen = false;

	private boolean finishing = false;
	private boolean firstResume = true;
	private boolean soundOn = true;
	private SoundPlayer soundPlayer;

	private HashMap<String, String> labels;

	private int gamePhase = 1;
	/**
	 * When true, LineView only repaints the stored segments; when false, it also paints the
	 * current endpoints and appends them as a new segment.
	 */
	private boolean redrawLines = false;
	private int lowerLimit = 0, upperLimit = 0;
	private int selectedGameId = 0;

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Id of the option view that holds the hint's answer; findAnswerView sets it through
	 * setOptionIdForIndex.
	 */
	private int selectedOptionResId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_match_text_game,
				container, false);	

		// Every setting this screen reads or writes goes through this private preferences file.
		prefs = this.getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		labels = ActionBarHomeActivity.loadLanguageStrings();
		prefsEditor.putBoolean("FROM_TEXT_MATCH_CHALLENGE", true).apply();

		questionViews = new TextView[5];
		optionViews = new TextView[6];

		gameLayout = (RelativeLayout) getView().findViewById(R.id.match_list);
		overlayImage = (ImageView) getView().findViewById(R.id.iv_transparent);

		questionViews[0] = (TextView) getView().findViewById(R.id.image1);
		questionViews[1] = (TextView) getView().findViewById(R.id.image2);
		questionViews[2] = (TextView) getView().findViewById(R.id.image3);
		questionViews[3] = (TextView) getView().findViewById(R.id.image4);
		questionViews[4] = (TextView) getView().findViewById(R.id.image5);

		optionViews[0] = (TextView) getView().findViewById(R.id.tv_option_a);
		optionViews[1] = (TextView) getView().findViewById(R.id.tv_option_b);
		optionViews[2] = (TextView) getView().findViewById(R.id.tv_option_c);
		optionViews[3] = (TextView) getView().findViewById(R.id.tv_option_d);
		optionViews[4] = (TextView) getView().findViewById(R.id.tv_option_e);
		optionViews[5] = (TextView) getView().findViewById(R.id.tv_option_f);

		tvWrongAttempts = (TextView) getView().findViewById(R.id.tv_wrong_attempts);
		tvWrongAttempts.setText("" + wrongAttempts);
		tvTime = (TextView) getView().findViewById(R.id.tv_time);
		tvScore = (TextView) getView().findViewById(R.id.tv_score);

		resumeButton = (Button) getView().findViewById(R.id.btn_resume);
		soundButton = (Button) getView().findViewById(R.id.btn_sound);

		activity = getActivity();

		zoomOutAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.zoomout);

		// The button label comes from the language string table rather than from layout resources.
		resumeButton.setText(labels.get("lblResume"));
		selectedGameId = getActivity().getIntent().getIntExtra("selGame", 10);

		drawnLines = new ArrayList<>();

		for (int i = 0; i < questionViews.length; i++){
			questionViews[i].setMovementMethod(new ScrollingMovementMethod());
		}
		for (int i = 0; i < optionViews.length; i++){
			optionViews[i].setMovementMethod(new ScrollingMovementMethod());
		}

		// Both values fall back to integer resources when the launching intent lacks them;
		// totalQuestions is the match count that ends the round.
		this.totalQuestions = getActivity().getIntent().getIntExtra("totalQuestions", getResources().getInteger(R.integer.default_questions));

		this.level = getActivity().getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));
		// Level 2 uses the hard word-range limits; level 1 and any other value use the easy ones.
		// The range is later passed to the database query.
		if (level == 1) {
			lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
		}else if (level == 2) {
			lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
			upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
		}else{
			lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
			upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit);
		}
		System.out.println("level : "+level);

		scoreTracker = new PointsCounter();

		soundPlayer = new SoundPlayer(getContext());
		dataTask  = new LoadQuestionsTask();
		// execute runs onPreExecute synchronously on this thread, so progressDialog already exists
		// when the cancel listener is attached just below.
		dataTask.execute();


		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog stops the load and closes the screen, so setupQuestions
				// never runs with no data.
				dataTask.cancel(true);
				activity.finish();
			}
		});

		resumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				overlayImage.setVisibility(View.INVISIBLE);
				resumeButton.setVisibility(View.INVISIBLE);
				// Unpausing resumes timer ticks, and redrawLines makes LineViews repaint stored
				// segments without appending new ones. Options are re-enabled only if a question
				// is waiting for its answer.
				if (gamePhase == 1) {
					paused = false;
					redrawLines = true;
					AppHelper.enableViews(gameLayout);
					setOptionsEnabled(optionChosen);
				}
			}
		});

		if (prefs.getBoolean("sp_set_game_sound", true)) {

			soundOn = true;
			soundButton.setBackgroundResource(R.drawable.btn_sound_on);
		} else {
			soundOn = false;
			soundButton.setBackgroundResource(R.drawable.btn_sound_off);
		}

		// A launch from the score card overrides the saved sound setting with the per-game value
		// in the intent. The flag is cleared first, so this override happens only once.
		if (prefs.getBoolean("activity_call_by_scorecard", false)) {

			prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
			if (getActivity().getIntent().getBooleanExtra("praticular_game_sound_set", true)) {

				soundOn = true;
				soundButton.setBackgroundResource(R.drawable.btn_sound_on);
			} else {

				soundOn = false;
				soundButton.setBackgroundResource(R.drawable.btn_sound_off);
			}
		}

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (soundOn) {
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				} else {
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
				}
			}
		});

	}

	private boolean hintActive = false;
	private c.a.a.a.b_2.a_2 hintBuilder;
	private c.a.a.a.b_2 hintSequence;
	private TextView selectedOptionView;
	private int initialPhase = 1;

	/**
	 * Drives the first-time hint over the first question. The callback below branches on the id of
	 * the view it receives: the first question makes it highlight that question and look up the
	 * option holding its answer; the answer option makes it complete the match and start the
	 * timer. Any other view makes it rebuild and run the sequence again.
	 */
	private void showHint(){

		hintBuilder = new c.a.a.a.b_2.a_2(activity);

		hintBuilder.a(labels.get("lblWordHintFirst"));
		hintBuilder.a(c.a.a.a.b_2.c_2.center);
		hintBuilder.a(c.a.a.a.b_2.b_3.outside);
		hintBuilder.a(questionViews[0]);
		hintBuilder.a(new c.a.a.a.b_2.d() {
			@Override
			public void a(View view) {
				if(view.getId() == R.id.image1) {
					hintBuilder.a(labels.get("lblHintSecond"));
					questionViews[0].setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_bg_yellow));
					// selectedAnswer is set here, so later answer taps still have a question to
					// compare against.
					selectedAnswer = questionViews[0].getText().toString();
					// findAnswerView also marks the pair as matched and records the option's id in
					// selectedOptionResId, which the next branch compares against.
					View targetView = findAnswerView(selectedAnswer);
					hintBuilder.a(targetView).a();

				}else if(view.getId() == selectedOptionResId){


					int[] location = new int[2];

					questionViews[0].getLocationInWindow(location);
					viewX = location[0];
					viewY = location[1];
					int viewWidth = questionViews[0].getWidth();
					int viewHeight = questionViews[0].getHeight();
					// Line start is the question's right edge at its top minus its height. For
					// example, a 200x80 view at (40, 300) gives (240, 220).
					lineStartX = viewX + viewWidth;
					lineStartY = viewY - viewHeight;

					selectedOptionView = (TextView) getView().findViewById(selectedOptionResId);

					selectedOptionView.getLocationInWindow(location);
					viewX = location[0];
					viewY = location[1];
					viewWidth = selectedOptionView.getWidth();
					viewHeight = selectedOptionView.getHeight();
					// Line end is the option's left edge at the same vertical offset. An 80-high
					// option at (500, 320) gives (500, 240).
					lineEndX = viewX;
					lineEndY = viewY - viewHeight;

					questionViews[0].setAnimation(null);
					selectedOptionView.setEnabled(false);
					// With hintAnswered set, the setOptionsEnabled(true) call below disables every
					// option and then clears the flag, so nothing can be tapped until a question
					// is chosen.
					hintAnswered = true;
					setOptionsEnabled(true);
					answeredCount++;
					// prevent next click on question
					questionViews[0].setEnabled(false);
					questionViews[0].setClickable(false);
					gameLayout.addView(new LineView(activity));

					selectedOptionView.setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.custom_bg_green));

					questionViews[0].setBackgroundDrawable(activity.getResources()
							.getDrawable(R.drawable.custom_bg_green));

					selectedOptionView.setTextColor(activity.getResources()
									.getColor(R.color.white));
					questionViews[0].setTextColor(activity.getResources()
							.getColor(R.color.white));


					// Here, at the end of the hint, the countdown starts, because setupQuestions
					// skipped starting it when it showed the hint.
					startTimer();
					hintActive = false;
					return;
				}

				hintSequence = hintBuilder.a();
				hintSequence.b();
			}
		});

		hintSequence = hintBuilder.a();
		hintSequence.b();
	}

	/**
	 * Finds the pair whose translation equals the given text and returns the option view showing
	 * that pair's word, marking the pair matched before the player taps. It returns null, and
	 * leaves selectedOptionResId unchanged, when no pair or no option text matches.
	 */
	private View findAnswerView(String question){

		View optionView = null;
		String matchedAnswer = null;

		for(int i=0; i< questions.size(); i++){
			Question2 pair = questions.get(i);
			if(question.equals(pair.getTranslation())){
				matchedAnswer = pair.getWord();
				pair.setMatched(true);
				break;
			}
		}

		for(int i = 0; i < optionViews.length; i++){
			TextView option = optionViews[i];
			String optionString = option.getText().toString();
			if(optionString.equals(matchedAnswer)){
				optionView = option;
				setOptionIdForIndex(i);
				break;
			}
		}

		return optionView;
	}

	/**
	 * Maps an option index 0 to 5 to its layout id, in the same order as optionViews was filled.
	 * Any other index falls back to the first option.
	 */
	private void setOptionIdForIndex(int index){
		switch(index){
			case 0:
				selectedOptionResId = R.id.tv_option_a;
				break ;
			case 1:
				selectedOptionResId = R.id.tv_option_b;
				break ;
			case 2:
				selectedOptionResId = R.id.tv_option_c;
				break ;
			case 3:
				selectedOptionResId = R.id.tv_option_d;
				break ;
			case 4:
				selectedOptionResId = R.id.tv_option_e;
				break ;
			case 5:
				selectedOptionResId = R.id.tv_option_f;
				break ;
			default:
				selectedOptionResId = R.id.tv_option_a;
				break ;
		}
	}

	private void finishGame() {
		
		// The timer is cancelled first, so that later ticks cannot call this method again.
		if (countdownTimer != null)
			countdownTimer.cancel();

		// The score is rounded to the nearest whole point, so a tracker value of 12.5 is reported
		// as 13.
		int score = Math.round(scoreTracker.getValue());
		
		Intent intent = new Intent(activity,
                MatchScoreCardActivity.class);

		intent.putExtra("totalQuestions", totalQuestions);
		intent.putExtra("level", level);
		intent.putExtra("totalTime", totalTime);
		intent.putExtra("score", score);
		intent.putExtra("praticular_game_sound_set", soundOn);
		intent.putExtra("leftTime", timeLeft);
		intent.putExtra("wrongAttempts", wrongAttempts);
		intent.putExtra("totalAttempts", totalAttempts);
		intent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
		intent.putExtra("selGame", selectedGameId);


		// finishing stops a second score-card launch when a timer tick and the delayed
		// end-of-round handler both arrive here.
		if (!finishing) {			
			finishing = true;
			activity.finish();
			startActivity(intent);
		}
	}


	private int totalAttempts = 0;
	private TextView tvWrongAttempts;


	/**
	 * Requires at least six loaded pairs: the first loop reads indices 0 to 4, and the second
	 * reads 0 to 5 after the shuffle.
	 */
	private void setupQuestions() {
		// fill the question views, then shuffle and fill the options
		for (int i = 0; i < questionViews.length; i++) {

			Question2 question = questions.get(i);
			System.out.println(question.getTranslation());
			questionViews[i].setText(question.getTranslation());
			questionViews[i].setOnClickListener(new OptionClickListener());
		}

		Collections.shuffle(questions);

		for (int i = 0; i < optionViews.length; i++) {
			Question2 question = questions.get(i);
			optionViews[i].setText(question.getWord());


		}

		// Each round lasts 50 seconds and is not taken from the intent or resources.
		totalTime = 50;
		timeLeft  = totalTime;
		// The hint flag defaults to true, so the hint shows on the first round only, and the flag
		// is cleared before the hint starts.
		if(prefs.getBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", true)){
			prefsEditor.putBoolean("HINT_CALL_FOR_TEXT_MATCH_CHALLENGE", false).apply();
			showHint();
			hintActive = true;
		}else{
			startTimer();
		}
	}

	private void startTimer() {
		// Timer thread to monitor time
		countdownTimer = new Timer();
		// The first tick comes after 500 ms, then one every second. It shows 50 and stores 49, and
		// so on, until a tick finds 0 and ends the round, about 50.5 seconds after starting unless
		// paused.
		countdownTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(!paused && activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (timeLeft > 0) {
									tvTime.setText("" + timeLeft);
									timeLeft--;
									if (soundOn) {
										// The check follows the decrement, so the clock sound
										// plays on the ticks that display 10 down to 1.
										if (timeLeft < 10) {
											soundPlayer.playSound(R.raw.clock_sound);
										}
									}
								} else {
									// Setting answeredCount to the target makes the timed-out
									// state match a finished round before the score card opens.
									answeredCount = totalQuestions;
									finishGame();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			}
		}, 500, 1000);
	}


	private boolean hintAnswered = false;

	/**
	 * Enabling makes only unmatched options tappable and gives each a new answer listener, relying
	 * on questions.get(i) being the pair shown in optionViews[i]. Disabling makes every option
	 * untappable.
	 */
	private void setOptionsEnabled(boolean enable){
		if(enable){

			for(int i=0; i< optionViews.length; i++){
				Question2 pair = questions.get(i);

				if(!pair.isMatched()){
					// Right after the hint's match, unmatched options also stay disabled. The flag
					// is cleared below, so the next enabling call behaves normally.
					if(hintAnswered) {
						optionViews[i].setEnabled(false);
						optionViews[i].setClickable(false);
					}else {
						optionViews[i].setEnabled(true);
						optionViews[i].setOnClickListener(new AnswerClickListener());
					}
				}else{
					optionViews[i].setEnabled(false);
					optionViews[i].setClickable(false);
				}
			}

			hintAnswered = false;
		}else{

			for(int i=0; i< optionViews.length; i++){
				optionViews[i].setEnabled(false);
				optionViews[i].setClickable(false);
			}

		}
	}

	@Override
	public void onStart() {
		AppHelper.enableViews(gameLayout);
		super.onStart();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		paused = true;
	}

	@Override
	public void onAttach(Context context) {
		activity = (Activity) context;
		super.onAttach(context);
	}

	@Override
	public void onResume() {

		// The first resume follows creation, so the game is not paused; later resumes cover the
		// board with the overlay and wait for the resume button.
		if (firstResume) {
			firstResume = false;
		} else {
			overlayImage.setVisibility(View.VISIBLE);
			resumeButton.setVisibility(View.VISIBLE);
			AppHelper.disableViews(gameLayout);
		}

		// While the hint is running, the overlay is removed again and the game unpaused, so that
		// the hint's views stay tappable.
		if(hintActive) {
			overlayImage.setVisibility(View.INVISIBLE);
			resumeButton.setVisibility(View.INVISIBLE);
			paused = false;
			setOptionsEnabled(true);
			AppHelper.enableViews(gameLayout);
		}

		super.onResume();
	}


	@Override
	public void onDestroy() {
		
		super.onDestroy();

		// Cancelling stops ticks from reaching the activity after the fragment is destroyed.
		if (countdownTimer != null)
			countdownTimer.cancel();
		
	}

	/**
	 * Added once per match, it draws every segment in the shared drawnLines list in a green,
	 * 10-pixel-wide stroke.
	 */
	private class LineView extends View {		
		Paint paint = new Paint();

		@SuppressLint("ResourceAsColor")
		public LineView(Context context) {
			super(context);
			paint.setColor(Color.parseColor("#009E63"));
			paint.setStrokeWidth(10);
		}

		@Override
		protected void onDraw(Canvas canvas) {

			for(int itr = 0; itr < drawnLines.size(); itr++){
				drawX1 = drawnLines.get(itr).getStartX();
				drawY1 = drawnLines.get(itr).getStartY();
				drawX2 = drawnLines.get(itr).getEndX();
				drawY2 = drawnLines.get(itr).getEndY();

				System.out.println(" coodinates :"+lineStartX+" "+lineStartY+" "+lineEndX+" "+lineEndY);
				canvas.drawLine(drawX1, drawY1, drawX2, drawY2, paint);
			}

			// With redrawLines false, each draw pass paints the current endpoints and appends them
			// to drawnLines. With it true, the stored segments are drawn again, and the line
			// fields are left holding the last one.
			if(!redrawLines) {
				super.onDraw(canvas);
				canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
				currentLine = new LineSegment();
				currentLine.setStartX(lineStartX);
				currentLine.setStartY(lineStartY);
				currentLine.setEndX(lineEndX);
				currentLine.setEndY(lineEndY);
				drawnLines.add(currentLine);
			} else {
				for(int itr = 0; itr < drawnLines.size(); itr++){
					lineStartX = drawnLines.get(itr).getStartX();
					lineStartY = drawnLines.get(itr).getStartY();
					lineEndX = drawnLines.get(itr).getEndX();
					lineEndY = drawnLines.get(itr).getEndY();

					System.out.println(" coodinates :"+lineStartX+" "+lineStartY+" "+lineEndX+" "+lineEndY);
					canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, paint);
				}
			}
		}
	}

	/**
	 * Plain holder for one line's endpoints, copied from the outer line fields when a LineView
	 * draws.
	 */
	private class LineSegment{

		private float startX;
		private float startY;
		private float endX;
		private float endY;

		public void setStartX(float startX){
			this.startX = startX;
		}

		public void setStartY(float startY){
			this.startY = startY;
		}

		public void setEndX(float endX){
			this.endX = endX;
		}

		public void setEndY(float endY){
			this.endY = endY;
		}

		public float getStartX(){
			return startX;
		}
		public float getStartY(){
			return startY;
		}
		public float getEndX(){
			return endX;
		}
		public float getEndY(){
			return endY;
		}
	}

	private class AnswerClickListener implements View.OnClickListener{

		@Override
		public void onClick(final View view) {

			String matchedAnswer = null;

			for(int itr = 0; itr < questions.size(); itr++){
				Question2 pair = questions.get(itr);
				if(selectedAnswer.equals(pair.getTranslation())){
					matchedAnswer = pair.getWord();

					break;
				}
			}

			int optionId = 0;
            String clickedAnswer = null;


			for (int itr =0; itr < optionViews.length; itr++){
				if(view.getId() == optionViews[itr].getId()){
					optionId = itr;
					clickedAnswer = optionViews[itr].getText().toString();

					break;
				}
			}

            System.out.println("answer: "+matchedAnswer+"  clickedAnswer: "+clickedAnswer);

			// A match joins the two views with a line, colours both green, locks them, marks the
			// pair matched and passes the running match count to the score tracker.
			if(clickedAnswer.equals(matchedAnswer)){

				int[] location = new int[2];

				questionViews[selectedQuestionIndex].getLocationInWindow(location);
				viewX = location[0];
				viewY = location[1];
				int viewWidth = questionViews[selectedQuestionIndex].getWidth();
				int viewHeight = questionViews[selectedQuestionIndex].getHeight();
				lineStartX = viewX + viewWidth;
				lineStartY = viewY - viewHeight;

				optionViews[optionId].getLocationInWindow(location);
				viewX = location[0];
				viewY = location[1];
				viewWidth = optionViews[optionId].getWidth();
				viewHeight = optionViews[optionId].getHeight();
				lineEndX = viewX;
				lineEndY = viewY - viewHeight;

				redrawLines = false;

				questionViews[selectedQuestionIndex].setAnimation(null);
				optionViews[optionId].setEnabled(false);
				questionViews[selectedQuestionIndex].setEnabled(false);
				// prevent next click on question
				questionViews[selectedQuestionIndex].setClickable(false);
				gameLayout.addView(new LineView(activity));

				if(soundOn)
					soundPlayer.playSound(R.raw.right);

				optionViews[optionId].setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.custom_bg_green));

				questionViews[selectedQuestionIndex].setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.custom_bg_green));

				optionViews[optionId].setTextColor(activity.getResources()
						.getColor(R.color.white));
				questionViews[selectedQuestionIndex].setTextColor(activity.getResources()
						.getColor(R.color.white));

                for (int i =0; i < questions.size(); i++){
                    Question2 pair = questions.get(i);
                    if(clickedAnswer.equals(pair.getWord())){
                        pair.setMatched(true);
                        break;
                    }
                }

				totalAttempts++;

                // Clearing optionChosen disables all options until another question is tapped.
                // previousSelectedId is reset so the next question tap starts a fresh selection.
                optionChosen = false;
                setOptionsEnabled(optionChosen);
                answerJustCorrect = true;
                previousSelectedId = 0;

				answeredCount++;
				scoreTracker.increment(answeredCount);
				tvScore.setText(""+Math.round(scoreTracker.getValue()));

			}else {
				// The red background is swapped back to the plain border 100 ms later, giving a
				// brief flash.
				view.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.custom_bg_red));

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.custom_border));

					}
				}, 100);

				if(soundOn)
					soundPlayer.playSound(R.raw.wrong);

				totalAttempts++;

				// Each wrong tap lowers the score and counts as both an attempt and a wrong
				// attempt, which the score card receives.
				scoreTracker.decrement();
				tvScore.setText(""+Math.round(scoreTracker.getValue()));

				wrongAttempts++;
				tvWrongAttempts.setText(""+wrongAttempts);


			}


			// The extra second lets the last line and sound finish before the score card opens.
			// isAdded skips finishing if the fragment has left its activity by then.
			if(answeredCount == totalQuestions) {

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded()) finishGame();
					}
				}, 1000);

			}

		}
	}


	/**
	 * Handles question taps: it enables the unmatched options, highlights the tapped question in
	 * yellow and records its text, index and id for the answer listener.
	 */
	private class OptionClickListener implements View.OnClickListener{


		@Override
		public void onClick(final View view) {

			optionChosen = true;
	    	redrawLines = false;
	    	setOptionsEnabled(optionChosen);

			view.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.custom_bg_yellow));

			for (int itr = 0; itr < questionViews.length; itr++){
				if(view.getId() == questionViews[itr].getId()){
					selectedAnswer = questionViews[itr].getText().toString();
					selectedQuestionIndex = itr;
					selectedId = view.getId();
					break;
				}
			}

			if(previousSelectedId == 0){
				previousSelectedId = selectedId;

			}else if(previousSelectedId != selectedId && !answerJustCorrect){
				for(int itr = 0; itr < questionViews.length; itr++){
					if(previousSelectedId == questionViews[itr].getId()){
						questionViews[itr].setBackgroundDrawable(activity.getResources()
								.getDrawable(R.drawable.custom_border));
						break;
					}
				}

				previousSelectedId = selectedId;
			}


			answerJustCorrect = false;

		}
	}

	private class LoadQuestionsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {			
			// Runs on the calling thread before the background work, so the dialog exists before
			// onActivityCreated attaches its cancel listener.
			progressDialog = ProgressDialog.show(activity, null,
							labels.get("msgDataLoading"),
					true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				LanguageDatabase database = LanguageDatabase.getInstance(activity);
				// Asks for optionViews.length (6) pairs, although only 5 question views exist, so
				// one answer on screen matches no question. If the query throws, questions stays
				// null and the screen closes.
				questions = database.getRandomWordPairs(lowerLimit, upperLimit, activity, optionViews.length);
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {			
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null list means the query threw, so the screen closes instead of filling views.
			if (questions == null) {
				activity.finish();
				return;
			}
			setupQuestions();
		}
	}
}
