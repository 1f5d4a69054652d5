/*
 * Runs one timed multiple-choice round. A background task loads the questions, then each question
 * is shown on nine shuffled option buttons and ends once three correct options are picked or it is
 * skipped. All steps share field state: questionIndex picks the entry in quizzes and the slot in
 * details, correctInQuestion counts hits, and a timer raises secondsOnQuestion once a second
 * unless paused. Finishing or skipping a question adds its seconds to totalTime, advances
 * questionIndex and calls showNextQuestion. After the last question, showNextQuestion hands the
 * totals and details to ScoreCardActivity and closes the host activity. onAttach must run before
 * onActivityCreated, because setup reads the intent through the stored activity.
 */
package com.seltavik.ld.lang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.activity.ScoreCardActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Choice;
import com.seltavik.ld.lang.model.Question3;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.ScoreMeter;
import com.seltavik.ld.lang.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class QuizFragment extends android.support.v4.app.Fragment { 

	/**
	 * Read from the intent, then lowered to the number of questions actually loaded.
	 */
	private int totalQuestions = 0;
	private int level = 0;
	/**
	 * Bounds passed to every database query, chosen from the level in onActivityCreated.
	 */
	private int lowerLimit = 0;
	private int upperLimit = 0;
	private int questionIndex = 0;
	/**
	 * Correct options picked on the current question. It is -1 before any question, reset to 0
	 * when one is shown, and 3 means the question is complete.
	 */
	private int correctInQuestion = -1;
	private int wrongAttempts = 0;
	/**
	 * Sum of secondsOnQuestion over every completed or skipped question, sent to the score card.
	 */
	private int totalTime = 0;
	/**
	 * Restarts at 1 per question. Each tick shows it and then adds one, so after the first tick
	 * the screen shows 1 and the field holds 2.
	 */
	private int secondsOnQuestion = 1;
	/**
	 * From the "selGame" extra. The values 0, 1 and any other value select the question wording,
	 * the details format and the loading query.
	 */
	private int gameType = 0;
	
		
	/**
	 * While true, timer ticks are dropped, so secondsOnQuestion stops growing.
	 */
	private boolean paused = false;
	/**
	 * Lets onResume tell the first resume after creation from a return to the screen.
	 */
	private boolean firstResume = true;
	private boolean soundOn = false;
	/**
	 * Set by showNextQuestion for the current question and reused by the skip handler when it
	 * rewrites that question's details entry.
	 */
	private String languageNames = "";
	/**
	 * Holds its last value when a new label lacks the placeholder, starting from the empty string.
	 */
	private String answerPrefix = "";
	
	private ImageView transparentImage ;
	private ImageView hintImage;
	private Button resumeButton ;
	private Button soundButton ; 
	private Button skipButton ;
	private Button pauseButton ;
	/**
	 * Nine buttons, one per shuffled choice of the current question.
	 */
	private Button optionButtons[];
	private TextView questionText ;
	private TextView questionNoText ;
	private TextView wordLabel ;
	private TextView scoreLabel;
	private TextView scoreText;
	private TextView wrongAttemptLabel ;
	private TextView wrongAttemptsText ;
	private TextView totalQuestionsText ;
	private TextView timeText ;
	private TextView timeLabelText ;
	private TextView pausedText ;  
	private LinearLayout parentLayout;

	private Question3 currentQuiz;
	private ScoreMeter scoreTracker;
	private ArrayList<Question3> quizzes;
	private SharedPreferences prefs ;
	private SharedPreferences.Editor prefsEditor;
	private Activity activity;
	private Timer timer ;
	private SoundPlayer soundPlayer ;
	private ProgressDialog loadingDialog ;
	private LoadQuestionsTask loadTask = null;
	/**
	 * One entry per question index in the form "prompt|answers|true". The skip handler rewrites
	 * the entry so it ends in "|false".
	 */
	private ArrayList<String> details;
	
	/**
	 * Used only as the receiver of applyAltFontText when option buttons are labelled.
	 */
	private ActionBarHomeActivity homeActivity;
	private HashMap<String, String> labels;
	/**
	 * Ensures the score card is started at most once, even if showNextQuestion runs again past the
	 * end.
	 */
	private boolean scoreCardStarted = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_army, container, false); 
	}
	 
	/**
	 * Binds views, applies localized labels, reads round settings from the host intent, starts
	 * loading, and wires the pause, resume, sound and skip controls.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {   
		super.onActivityCreated(savedInstanceState); 
		labels = ActionBarHomeActivity.loadLanguageStrings();
		homeActivity = new ActionBarHomeActivity(); 
		gameType = activity.getIntent().getIntExtra("selGame", 0);
		// The switch has only a default branch, so every game type gets the same setup.
		switch(gameType){
		
		 default:
			   wrongAttemptsText = (TextView)getView().findViewById(R.id.tv_wrong_attempts);
			   wrongAttemptsText.setText(wrongAttempts+"");
			   timeLabelText = (TextView)getView().findViewById(R.id.tv_time_txt);
			   questionNoText = (TextView)getView().findViewById(R.id.tv_ques_no);
			   totalQuestionsText = (TextView)getView().findViewById(R.id.tv_total_ques);
			   timeText =  (TextView)getView().findViewById(R.id.tv_time);
			   wordLabel = (TextView)getView().findViewById(R.id.tv_word_txt);
			   scoreText = (TextView)getView().findViewById(R.id.tv_score);			   
			   wrongAttemptLabel = (TextView)getView().findViewById(R.id.tv_wrongatempt_txt);
			   scoreLabel = (TextView)getView().findViewById(R.id.tv_score_text);
			   questionText = (TextView)getView().findViewById(R.id.tv_question);
			   questionText.setMovementMethod(new ScrollingMovementMethod());
			   skipButton = (Button)getView().findViewById(R.id.btn_skip);
			   pauseButton = (Button)getView().findViewById(R.id.btn_pause);
			   parentLayout = (LinearLayout)getView().findViewById(R.id.ll_parent); 
			   pausedText = (TextView)getView().findViewById(R.id.tv_paused);
			   resumeButton = (Button)getView().findViewById(R.id.btn_resume);
			   transparentImage = (ImageView)getView().findViewById(R.id.iv_transparent);
			   soundButton = (Button)getView().findViewById(R.id.btn_sound);
			   hintImage = (ImageView)getView().findViewById(R.id.iv_hint);
			   
			   timeLabelText.setText(labels.get("lblGameTime")+": ");
			   wrongAttemptLabel.setText(labels.get("lblGameWrongAtempt")+": ");
			   scoreLabel.setText(labels.get("lblGameScore")+": ");
			   wordLabel.setText(labels.get("lblWord")+": ");
			   pausedText.setText(labels.get("lblGamePaused"));
			   resumeButton.setText(labels.get("lblResume"));
			   skipButton.setText(labels.get("lblGameSkip"));
			   
			   optionButtons = new Button[9];
			   optionButtons[0] = (Button)getView().findViewById(R.id.btn_option0);
			   optionButtons[1] = (Button)getView().findViewById(R.id.btn_option1);
			   optionButtons[2] = (Button)getView().findViewById(R.id.btn_option2);
			   optionButtons[3] = (Button)getView().findViewById(R.id.btn_option3);
			   optionButtons[4] = (Button)getView().findViewById(R.id.btn_option4);
			   optionButtons[5] = (Button)getView().findViewById(R.id.btn_option5);
			   optionButtons[6] = (Button)getView().findViewById(R.id.btn_option6);
			   optionButtons[7] = (Button)getView().findViewById(R.id.btn_option7);
			   optionButtons[8] = (Button)getView().findViewById(R.id.btn_option8);

			   // Integer resources supply the defaults when the extras are absent.
			   totalQuestions = activity.getIntent().
					   getIntExtra("totalQuestions", getResources().getInteger(R.integer.default_questions));
			   level = activity.getIntent().getIntExtra("level", getResources().getInteger(R.integer.default_level));
			   totalQuestionsText.setText(totalQuestions+""); 
			   details = new ArrayList<String>();
			   prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
			   prefsEditor = prefs.edit();
			   
			   // Level 2 uses the hard range. Level 1 and every other value use the easy range.
			   if(level == 1){
				  lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
				  upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit); 
			   }else if(level == 2){
				   lowerLimit = activity.getResources().getInteger(R.integer.hard_lower_limit);
				   upperLimit = getResources().getInteger(R.integer.hard_upper_limit);
			   }else{
				   lowerLimit = activity.getResources().getInteger(R.integer.easy_lower_limit);
				   upperLimit = activity.getResources().getInteger(R.integer.easy_upper_limit); 
			   }
			 
			   quizzes = new ArrayList<Question3>();
			   scoreTracker = new ScoreMeter();
			   soundPlayer = new SoundPlayer(activity); 
			   // execute() runs onPreExecute on this thread before it returns, so loadingDialog
			   // already exists when the cancel listener below is attached.
			   loadTask = new LoadQuestionsTask();
			   loadTask.execute();
			   
			   loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					  
					@Override
					public void onCancel(DialogInterface dialog) { 
						// Cancelling the dialog stops the load and closes the whole screen instead
						// of leaving an empty quiz.
						loadTask.cancel(true);
						activity.finish();
					}
				});
				   
				pauseButton.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) { 
						 
						 AppHelper.fadeOut(parentLayout);
						 // Setting paused makes the timer task skip ticks until resume clears it.
						 paused = true;
						 transparentImage.setVisibility(View.VISIBLE);
						 resumeButton.setVisibility(View.VISIBLE);
					}
				});
				  
				resumeButton.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) { 
						transparentImage.setVisibility(View.INVISIBLE);
						pausedText.setVisibility(View.INVISIBLE); 
						resumeButton.setVisibility(View.INVISIBLE); 
						paused = false;
						AppHelper.fadeIn(parentLayout);
					} 
				});
				
				// The saved sound preference defaults to on. The start jingle plays only when
				// sound is on.
				if(prefs.getBoolean("sp_set_game_sound", true)){
					soundOn = true;
					soundButton.setBackgroundResource(R.drawable.btn_sound_on);
					soundPlayer.playSound(R.raw.gamestart);
				}else{
					soundOn = false;
					soundButton.setBackgroundResource(R.drawable.btn_sound_off);
				}
				 
				// When returning from the score card, the flag is cleared at once, and the sound
				// choice carried in the intent replaces the saved preference.
				if(prefs.getBoolean("activity_call_by_scorecard", false)){
					prefsEditor.putBoolean("activity_call_by_scorecard", false).apply();
					if(activity.getIntent().getBooleanExtra("praticular_game_sound_set", true)){
						soundOn = true;
						soundButton.setBackgroundResource(R.drawable.btn_sound_on);
						soundPlayer.playSound(R.raw.gamestart);
					}else{
						soundOn = false;
						soundButton.setBackgroundResource(R.drawable.btn_sound_off);
					}
				}
				
				soundButton.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) { 
						// Only the in-memory flag changes; the saved preference stays as it was.
						if(soundOn){
							soundOn = false; 
							soundButton.setBackgroundResource(R.drawable.btn_sound_off);
						}else{
							soundOn = true; 
							soundButton.setBackgroundResource(R.drawable.btn_sound_on);
						} 
					} 
				});
					
				skipButton.setOnClickListener(new View.OnClickListener() {
					  
					@Override
					public void onClick(View v) {  
						
						// The question is already finished and the next one is on its way.
						if(correctInQuestion == 3){
							return;
						}
						// set replaces the "|true" entry that showNextQuestion added at this
						// index, so it must run before questionIndex is advanced.
						if(gameType == 0){
							details.set(questionIndex, answerPrefix+currentQuiz.getAnswers().get(0).getLabel()+", "+
								  currentQuiz.getAnswers().get(1).getLabel()+", "+
								  currentQuiz.getAnswers().get(2).getLabel()+"|false");
						}else if(gameType == 1){
							details.set(questionIndex, 
									currentQuiz.getCriteria().get(0).getLabel()+" words from '"+currentQuiz.getTitle()+"' category -|"+
								    currentQuiz.getAnswers().get(0).getLabel()+", "+
								    currentQuiz.getAnswers().get(1).getLabel()+", "+
								    currentQuiz.getAnswers().get(2).getLabel()+"|false");
						}else{
							details.set(questionIndex, 
									  "'"+currentQuiz.getTitle()+"' in "+languageNames+" called |"+ currentQuiz.getAnswers().get(0).getLabel()+", "+
									  currentQuiz.getAnswers().get(1).getLabel()+", "+
									  currentQuiz.getAnswers().get(2).getLabel()+"|false");
						}
						AppHelper.fadeOut(parentLayout);
						// For example, skipping when the screen shows 5 adds 6, since the field is
						// one ahead of the display.
						totalTime += secondsOnQuestion;
						timer.cancel();
						timeText.setText("");
						questionIndex++;
						// Calls the same scoreTracker.decay() as a wrong pick and shows the
						// rounded result.
						scoreText.setText(Math.round(scoreTracker.decay())+"");
						showNextQuestion();
					}
				});
			   break;
	 }
	}
	

	@Override
	public void onStart() {
		// Fades the quiz panel in each time the fragment becomes visible.
		AppHelper.fadeIn(parentLayout);
		super.onStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the timer count while the fragment is not in front.
		paused = true; 
	}

	@Override
	public void onResume() {
		// On every resume after the first, the pause overlay and resume button are shown, so the
		// player must tap resume to restart the timer.
		if(firstResume){
			firstResume = false; 
		}else{
			transparentImage.setVisibility(View.VISIBLE);
			pausedText.setVisibility(View.VISIBLE); 
			resumeButton.setVisibility(View.VISIBLE); 
			AppHelper.fadeOut(parentLayout); 
		}
		
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Cancelling stops the timer thread from posting ticks after the fragment is gone.
		if(timer != null){
			timer.cancel();
		}
	}
	
	
	@Override
	public void onAttach(Context context) {
		// The activity is stored here because setup, loading and the listeners all read it.
		activity = (Activity) context;  
		super.onAttach(context);
	}
	
	
	/**
	 * Either ends the round or shows the question at questionIndex and starts a fresh one-second
	 * timer for it.
	 */
	private void showNextQuestion() {
		 // Reached when questionIndex is at or past totalQuestions, for example after the third
		 // correct pick on the last question.
		 if(questionIndex >= totalQuestions){
			 if(activity != null){
					AppHelper.fadeOut(parentLayout);
					if(timer != null){
						timer.cancel();
					}
							
					Intent scoreCardIntent = new Intent(activity,ScoreCardActivity.class);
					scoreCardIntent.putExtra("totalQuestions", totalQuestions);
					scoreCardIntent.putExtra("level",level);
					scoreCardIntent.putExtra("totalTime",totalTime);
					scoreCardIntent.putExtra("score", scoreTracker.getValue());   
					scoreCardIntent.putExtra("wrongAttempts", wrongAttempts);
					scoreCardIntent.putExtra("details", details);
					scoreCardIntent.putExtra("praticular_game_sound_set", soundOn);
					scoreCardIntent.putExtra("selCategory", activity.getIntent().getIntExtra("selCategory", 0));
					scoreCardIntent.putExtra("selGame", gameType);
			       	if(!scoreCardStarted){ 
						scoreCardStarted = true; 
						activity.startActivityForResult(scoreCardIntent,709);
						activity.finish(); 
			       	}
				}
		 }else{
			    hintImage.setVisibility(View.INVISIBLE); 
			    AppHelper.fadeIn(parentLayout);
			    resetOptionButtons(); 
			    // Starting the count at 0 also re-enables the skip button for this question.
			    correctInQuestion = 0;
			    currentQuiz = quizzes.get(questionIndex);
			    String question = "";
			    
			    if(gameType == 0){
			    	languageNames = "'"+currentQuiz.getCriteria().get(0).getLabel()+"', '"+
							   	        currentQuiz.getCriteria().get(1).getLabel()+"' "+labels.get("lblAnd")+" '"+
							   	      	currentQuiz.getCriteria().get(2).getLabel()+"'" ;
				   question = labels.get("lblArmyOfCategoriesQuestion")+" - "+Html.fromHtml("<b>"+languageNames) ;
				   String lblArmyOfCategoriesScoreCardAns = labels.get("lblArmyOfCategoriesScoreCardAns");
				   // The score-card label holds a placeholder resource string that is replaced by
				   // the three language names, and "|" then separates it from the answers.
				   if(lblArmyOfCategoriesScoreCardAns.contains(getString(R.string.translation_identifier))){
					   answerPrefix = lblArmyOfCategoriesScoreCardAns.replace(getString(R.string.translation_identifier), languageNames)+"|";
				   }
				   // The entry is added as answered. The skip handler replaces it if the player
				   // skips.
				   details.add(questionIndex, answerPrefix+currentQuiz.getAnswers().get(0).getLabel()+", "+
											  currentQuiz.getAnswers().get(1).getLabel()+", "+
											  currentQuiz.getAnswers().get(2).getLabel()+"|true");
			    }else if(gameType == 1){
				   question = "Identify "+currentQuiz.getCriteria().get(0).getLabel()+" words from '"+currentQuiz.getTitle()+"' category.";
				   details.add(questionIndex,
						   	  currentQuiz.getCriteria().get(0).getLabel()+" words from '"+currentQuiz.getTitle()+"' category -|"+
						   	  currentQuiz.getAnswers().get(0).getLabel()+", "+
						   	  currentQuiz.getAnswers().get(1).getLabel()+", "+
						   	  currentQuiz.getAnswers().get(2).getLabel()+"|true");
			    }else{
			    	 languageNames = currentQuiz.getCriteria().get(0).getLabel()+", "+
						   	        currentQuiz.getCriteria().get(1).getLabel()+" and "+
						   	        currentQuiz.getCriteria().get(2).getLabel();
					 question = "What is "+currentQuiz.getTitle()+" called in "+languageNames+"?";
					 details.add(questionIndex, 
							   	"'"+currentQuiz.getTitle()+"' in "+languageNames+" called |"+
							   	 currentQuiz.getAnswers().get(0).getLabel()+", "+
							   	 currentQuiz.getAnswers().get(1).getLabel()+", "+
							   	 currentQuiz.getAnswers().get(2).getLabel()+"|true");
			    } 
			    			 
			    questionText.setText(question);
			    questionNoText.setText((questionIndex+1)+"");
			    scoreText.setText(Math.round(scoreTracker.getValue())+"");
			     
			    // Answers and distractors are mixed together. The loop below reads one choice per
			    // button, so the list must hold at least nine entries.
			    List<Choice> choices = new ArrayList<Choice>();
			    choices.addAll(currentQuiz.getAnswers());
			    choices.addAll(currentQuiz.getDistractors());
			    Collections.shuffle(choices);  
			     
			    int index = 0; 
			    for (Button lButton: optionButtons) {
			        homeActivity.applyAltFontText(activity, lButton, choices.get(index).getLabel());
			        // A fresh listener is attached on every question, and each listener reads the
			        // current question from the field.
			        lButton.setOnClickListener(new OptionClickListener());
			        ++index;
			    } 
			    
			    secondsOnQuestion = 1;
			    timer = new Timer();
			    // The first run comes after 500 ms and then every 1000 ms on a background thread.
			    // UI work is posted to the main thread, and nothing is posted while paused.
			    timer.scheduleAtFixedRate(new TimerTask() {
					  
					@Override
					public void run() { 
						if(!paused && activity != null){
							activity.runOnUiThread(new Runnable() {
								  
								public void run() {
									 onTimerTick();
								}
							});
						} 
					}
				}, 500 , 1000);
		 } 
	}
	
	
	/**
	 * Shows and advances the per-question second count. If the index is already past the last
	 * question, it routes to the end-of-round branch.
	 */
	private void onTimerTick() {
		try {
			
			if(questionIndex < totalQuestions){
				timeText.setText(secondsOnQuestion+"");
				secondsOnQuestion++; 
				
			}else{
				questionIndex++;
				showNextQuestion(); 
			} 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Restores all nine buttons to the plain outline with black text and makes them clickable
	 * again.
	 */
	public void resetOptionButtons() {
		for(int i = 0; i < optionButtons.length; i++){
			optionButtons[i].setBackgroundResource(R.drawable.game_option_outline);
			optionButtons[i].setTextColor(activity.getResources().getColor(R.color.black));
			optionButtons[i].setEnabled(true);
		}
	}
  
	
	/**
	 * Checks the tapped button's text against the current question's three answers.
	 */
	private class OptionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) { 
			v.setBackgroundResource(R.drawable.envelope_incorrect);
			Button selectedButton = (Button)v;
	    	// The comparison ignores case, and the answers at indexes 0, 1 and 2 must exist.
	    	if(selectedButton.getText().toString().equalsIgnoreCase(currentQuiz.getAnswers().get(0).getLabel()) || 
	    	   selectedButton.getText().toString().equalsIgnoreCase(currentQuiz.getAnswers().get(1).getLabel()) ||
	    	   selectedButton.getText().toString().equalsIgnoreCase(currentQuiz.getAnswers().get(2).getLabel())){
	    		 
	    		    if(soundOn){
	    		    	soundPlayer.playSound(R.raw.right);
	    		    } 
		    		// Each correct button is disabled after the tap, so the same answer cannot
		    		// count twice.
		    		++correctInQuestion;
		    		selectedButton.setBackgroundResource(R.drawable.correct_option);
		    		selectedButton.setTextColor(activity.getResources().getColor(R.color.white));
		    		selectedButton.setEnabled(false);
			    	// On the third hit the question is finished. Index, time and score are updated
			    	// at once, and the next question appears after a one-second pause.
			    	if(correctInQuestion == 3){
			    		 
		    			AppHelper.fadeOut(parentLayout);
		    			 
			    	    ++questionIndex;
			    	    totalTime += secondsOnQuestion;
			    	    timer.cancel();		    	    
			    	    scoreTracker.addScore(secondsOnQuestion, currentQuiz.getTitle().length());
			    	    Handler handler = new Handler();
			    	    handler.postDelayed(new Runnable() {
						 
			    		   @Override
			    		   public void run() { 
			    			   // isAdded prevents showing a question after the fragment has been
			    			   // detached during the delay.
			    			   if (isAdded()) showNextQuestion();
			    		   }
			    	    }, 1000L);
			    	}
	    	 }else{ 
		    	 // A wrong pick counts only while its button is still enabled, so repeated taps on
		    	 // one wrong option add nothing more.
		    	 if(selectedButton.isEnabled()){
		    		 ++wrongAttempts;
		    	 }
		    	 
		    	 selectedButton.setBackgroundResource(R.drawable.incorrect_option);
		    	 selectedButton.setTextColor(activity.getResources().getColor(R.color.white));
		    	 selectedButton.setEnabled(false);
		    	 wrongAttemptsText.setText(wrongAttempts+""); 
		    	 hintImage.setVisibility(View.VISIBLE);
		    	 if(soundOn){
		    		 soundPlayer.playSound(R.raw.wrong); 
		    	 }
		    	 AppHelper.fadeOut(hintImage);
		    	 // Each wrong pick calls scoreTracker.decay() and shows the rounded result.
		    	 scoreText.setText(Math.round(scoreTracker.decay())+"");
	    	 } 
		} 
	} 

	
	/**
	 * Shows a cancelable loading dialog over an overlay, fills quizzes off the main thread, and
	 * then starts the first question on the main thread.
	 */
	private class LoadQuestionsTask extends AsyncTask<Void, Void, Void>{
   
		/**
		 * Counts database lookups that returned no question.
		 */
		int missingCount = 0;
		
		public LoadQuestionsTask() {}
		  
		@Override
		protected void onPreExecute() {
			
			loadingDialog = ProgressDialog.show(activity, null, labels.get("msgDataLoading") , true);
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			transparentImage.setVisibility(View.VISIBLE);  
			
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return loadQuestions(params);
		}  
		
		@Override
		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		
		protected Void loadQuestions(Void... params) { 
			
	        try { 
	        	// Type 0 asks the database for the whole list in one call, and that list replaces
	        	// quizzes.
	        	if(gameType == 0){
	        		
	        		quizzes = LanguageDatabase.getInstance(activity).getQuizQuestions(activity,lowerLimit,upperLimit,totalQuestions);
	        		
	        	}else if(gameType == 1){
	        		// Types 1 and 2 fetch one question per iteration and add its extra choices.
	        		// Questions that come back empty are skipped, so fewer than totalQuestions may
	        		// load.
	        		for(int q = 0; q < totalQuestions; q++){
	        			currentQuiz =  LanguageDatabase.getInstance(activity).getCategoryQuestion(lowerLimit, upperLimit);
	        			if(currentQuiz != null){
	        				ArrayList<Choice> keys = LanguageDatabase.getInstance(activity).
			 											getRandomKeysOutsideCategory(currentQuiz.getCriteria().get(0).getId(),currentQuiz.getFilterKey());
	    	 	        	currentQuiz.setExtras(keys);
	    	 	        	quizzes.add(currentQuiz);
	        			}else{
	        				missingCount++;
			        		// Loading stops early after 20 empty lookups. That point can be
			        		// reached only when totalQuestions is 20 or more.
			        		if(missingCount == 20){
			        			return null;
			        		}
	        			}
	        		}
	        	}else{
	        		for(int q = 0; q < totalQuestions; q++){
	        			currentQuiz =  LanguageDatabase.getInstance(activity).getTranslationQuestion(lowerLimit, upperLimit);
	        			if(currentQuiz != null){
	        				// The ids of the three answers are joined with commas so the extra
	        				// choices can exclude them.
	        				String ids =  currentQuiz.getAnswers().get(0).getId()+","+ 
		 						  		  currentQuiz.getAnswers().get(1).getId()+","+ 
		 						  		  currentQuiz.getAnswers().get(2).getId();
	    	 	        	ArrayList<Choice> keys =  LanguageDatabase.getInstance(activity).getRandomKeysExcluding(ids);
	    	 	        	currentQuiz.setExtras(keys);
	    	 	        	quizzes.add(currentQuiz);
	        			}else{
	        				missingCount++;
	        				if(missingCount == 20){
	        					return null;
	        				}
	        			}
	        		}
	        	}
	        	
	        } catch (Exception e) {
	        	// A failure is only logged. onLoadFinished then works with whatever was loaded
	        	// before it.
	        	e.printStackTrace();
			} 
			return null;
		}  
		
		/**
		 * Dismisses the dialog. When 10 or more lookups came back empty it shows an alert and
		 * leaves the overlay up; otherwise it clamps the count and starts the round.
		 */
		protected void onLoadFinished(Void result) {
			 loadingDialog.dismiss();
			 paused = false;
			
			if(missingCount >= 10){
				 AppHelper.showMessageAlert(labels.get("msgQuizLessQuestionAlert"), activity);
			}else{
				// For example, 10 requested and 8 loaded gives a round of 8 questions, so
				// showNextQuestion never reads past the list.
				totalQuestions = Math.min(totalQuestions, quizzes.size());
				totalQuestionsText.setText(totalQuestions+"");
				transparentImage.setVisibility(View.INVISIBLE);
				pausedText.setVisibility(View.INVISIBLE); 
				resumeButton.setVisibility(View.INVISIBLE);
				showNextQuestion();
			} 
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	}
}
