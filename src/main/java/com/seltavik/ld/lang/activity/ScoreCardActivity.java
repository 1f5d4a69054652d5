/*
 * Shows the result screen after a game round. It reads the round's figures from the launching
 * intent, checks the score against UserDatabase's high-score table for the chosen category and
 * game, stores it, and fills the score panel and the answer list. The buttons then switch between
 * the score panel and a top-three panel, relaunch the game activity that matches selCategory and
 * selGame, or save a screenshot to a JPEG and pass it to a share chooser. The screenshot directory
 * is set at the end of onCreate and is used by the share, cleanup and resume paths. retryPending
 * ties the retry button to onResume.
 */
package com.seltavik.ld.lang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.seltavik.ld.lang.adapter.ScoreListAdapter;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.ImageSaver;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScoreCardActivity extends ActionBarHomeActivity {

        /**
         * Seconds per question, computed once in onCreate from totalTime and totalQuestions.
         */
        private float averageTime = 0;
        private int score = 0;
        private int totalTime = 0;
        private int totalQuestions = 0;
        private int wrongAttempts = 0;
    	private int selCategory=0;
    	private int selGame=0;
        private Toolbar toolbar; 
        private ListView answersList;
        private TextView scoreText,
                            totalTimeText,
                            answersTitleText,
                            scoreDetailText,
                            highScoreText,
        					wrongAttemptsText,
                            averageTimeText,
                            firstScoreText,
                            secondScoreText,
                            thirdScoreText,
                            scoreLabelText,
                            avgTimeLabelText,
                            wrongAttemptLabelText,
                            totalTimeLabelText;
        private ImageView newRecordImage;
        private Button backButton;
        private ArrayList<String> details; 
        
        private RelativeLayout scorePanel,highScorePanel,highScoreContainer,goldTrophyLayout,silverTrophyLayout,bronzeTrophyLayout;
        private RelativeLayout rootLayout;
        private ImageView retryButton,highScoreButton,shareButton;
        /**
         * Holds the result of getTopHighScores. The first read happens before this round is stored
         * and drives the new-record check. The second read happens after the insert and is what
         * the high-score panel shows.
         */
        private ArrayList<Float> recentScores;
        private MediaPlayer mp;
        private String gameTitle;
        private HashMap<String, String> labels;
        private SharedPreferences prefs;
    	private SharedPreferences.Editor prefsEditor;
    	/**
    	 * Set by the first retry tap so that further taps do nothing until onResume clears it.
    	 * This keeps a double tap from launching two game activities.
    	 */
    	private boolean retryPending;
        private LayoutInflater inflater;
    	/**
    	 * Together with imageExtension, this is the name pattern deleteOldScreenshots uses to pick
    	 * which files to remove.
    	 */
    	private String screenshotPrefix = "score_screenShot_";
    	private String imageExtension = ".jpg";
    	private File directory = null;
    	/**
    	 * Keeps the last file built by shareScreenshot so that shareImage can read it after the
    	 * try block.
    	 */
    	private File screenShotFile = null;    
    	
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
        		AppHelper.initialize();
        		// When AppHelper reports a zero screenWidthUnused, the activity starts the splash
        		// screen and closes before it inflates any layout. None of the view fields are set
        		// on that path.
        		if (AppHelper.screenWidthUnused == 0) {
        			AppHelper.startSplashIfNotInitialized(this);
        			finish();
        			return;
        		}
                setContentView(R.layout.activity_score);
                rootLayout = (RelativeLayout) findViewById(R.id.rl_score_card);
                labels = ActionBarHomeActivity.loadLanguageStrings();
                inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                answersList = (ListView) this.findViewById(R.id.lv_answers);
                scoreText = (TextView)this.findViewById(R.id.tv_score);
                totalTimeText = (TextView)this.findViewById(R.id.tv_total_time);
                answersTitleText = (TextView)this.findViewById(R.id.tv_Answers);
                scoreDetailText = (TextView)this.findViewById(R.id.tvScoredetail);
                highScoreText = (TextView)this.findViewById(R.id.tvHighscore);
    			totalTimeLabelText = (TextView)this.findViewById(R.id.tv_totaltime_text);
    			// With a scrolling movement method, a translated label longer than its view can be
    			// scrolled and is not just cut off.
    			totalTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
    			wrongAttemptLabelText = (TextView)this.findViewById(R.id.tv_wrongatempt_text);
    			wrongAttemptLabelText.setMovementMethod(new ScrollingMovementMethod());
    			avgTimeLabelText = (TextView)this.findViewById(R.id.tv_avgtime_text);
    			avgTimeLabelText.setMovementMethod(new ScrollingMovementMethod());
    			scoreLabelText = (TextView)this.findViewById(R.id.tv_score_text);
    			scoreLabelText.setMovementMethod(new ScrollingMovementMethod());
                averageTimeText = (TextView)this.findViewById(R.id.tv_average_time);
                wrongAttemptsText = (TextView)this.findViewById(R.id.tv_wrong_attempts);
                retryButton = (ImageView) this.findViewById(R.id.btn_retry);
                retryButton.setVerticalScrollBarEnabled(true);
                highScoreButton = (ImageView) this.findViewById(R.id.btn_highscore);
                highScoreButton.setVerticalScrollBarEnabled(true);
                backButton = (Button) this.findViewById(R.id.btn_back);
                backButton.setScroller(new Scroller(this));
                backButton.setVerticalScrollBarEnabled(true);
                backButton.setMovementMethod(new ScrollingMovementMethod());
                shareButton = (ImageView) this.findViewById(R.id.btn_share);
                shareButton.setVerticalScrollBarEnabled(true);
                newRecordImage = (ImageView) this.findViewById(R.id.iv_newrecord);
                highScorePanel = (RelativeLayout) this.findViewById(R.id.rl3);
                scorePanel = (RelativeLayout) this.findViewById(R.id.rl2);
                highScoreContainer = (RelativeLayout) this.findViewById(R.id.rlhigh_Score); 
                goldTrophyLayout = (RelativeLayout) this.findViewById(R.id.rl_goldTrophy); 
                silverTrophyLayout = (RelativeLayout) this.findViewById(R.id.rl_silverTrophy); 
                bronzeTrophyLayout = (RelativeLayout) this.findViewById(R.id.rl_BronzeTrophy); 
                firstScoreText = (TextView) this.findViewById(R.id.tv_firstscore);
                secondScoreText = (TextView) this.findViewById(R.id.tv_secondscore);
                thirdScoreText = (TextView) this.findViewById(R.id.tv_thirdscore);
                
                answersTitleText.setText(labels.get("lblGameScoreCardTitle"));    
                scoreDetailText.setText(labels.get("lblScoreCard"));     
    			scoreLabelText.setText(labels.get("lblGameScore"));
    			totalTimeLabelText.setText(labels.get("lblGameScoreCardTotalTime"));
    			wrongAttemptLabelText.setText(labels.get("lblGameWrongAtempt"));
    			avgTimeLabelText.setText(labels.get("lblGameScoreCardAvgTime"));
    			highScoreText.setText(labels.get("lblGameScoreCardHighScore"));
    			backButton.setText(labels.get("lblGameScoreCardBack"));
    			// Removes any text transformation from the button's style, so the label is shown
    			// exactly as loaded.
    			backButton.setTransformationMethod(null);
                
                // The preferences are opened before the new-record check because that check reads
                // the "sound" flag, which defaults to true.
                this.prefs = this.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
    			this.prefsEditor = this.prefs.edit();	

    			if(mp!=null){
     		       mp.release();
     		       mp = null;
    			}
    			// One player per screen. It is started at most once, only when a new-record branch
    			// matches and sound is enabled.
    			mp = MediaPlayer.create(this, R.raw.highscore);
                 mp.setLooping(false);	 
                 mp.setVolume(100, 200);
                
                Intent i= getIntent();
                // The score arrives as a float and the cast truncates it toward zero, so 87.9 is
                // stored and shown as 87.
                score = (int) i.getFloatExtra("score", 0);
                totalTime = i.getIntExtra("totalTime", 0);
                totalQuestions = i.getIntExtra("totalQuestions", 0);
                details = i.getStringArrayListExtra("details");
                wrongAttempts = i.getIntExtra("wrongAttempts", 0);
                selCategory = i.getIntExtra("selCategory", 0);
                selGame = i.getIntExtra("selGame", 0);
                UserDatabase db = UserDatabase.getInstance(this);
                // These scores are read before this round is inserted, so the checks below compare
                // only against earlier scores.
                recentScores = db.getTopHighScores(selCategory, selGame);
                // A new record is a non-zero score that enters the top three
                if((recentScores.size() == 0) && (score != 0))
                {
                    newRecordImage.setVisibility(View.VISIBLE);
                	if(prefs.getBoolean("sound", true)){
							mp.start();    					
    				}
                }
                else if((recentScores.size() == 1) && (recentScores.get(0) != score) && (score != 0))
                {
                    newRecordImage.setVisibility(View.VISIBLE);
                	if(prefs.getBoolean("sound", true)){
							mp.start();    					
    				}
                }
                else if((recentScores.size() == 2) && (recentScores.get(0) != score) && (recentScores.get(1) != score) && (score != 0))
                {
                    newRecordImage.setVisibility(View.VISIBLE);
                	if(prefs.getBoolean("sound", true)){
							mp.start();    					
    				}
                }
                else if((recentScores.size() > 2) && (recentScores.get(2) < score))
                {
                    newRecordImage.setVisibility(View.VISIBLE);
                	if(prefs.getBoolean("sound", true)){
							mp.start();    					
    				}
                }
                // Zero scores are never written, so a round with no points leaves the table
                // unchanged.
                if(score != 0)
                {
                	db.insertHighScore(score, selCategory, selGame);
                }
                // The table is reloaded so the high-score panel includes this round's score. If
                // the table is still empty, there is nothing to show and the panel's controls are
                // hidden.
                recentScores = db.getTopHighScores(selCategory, selGame);
                if(recentScores.size() == 0)
                {
                	highScoreButton.setVisibility(View.GONE);
                	highScoreContainer.setVisibility(View.GONE);
                }
                scoreText.setText(""+Math.round(score));
                totalTimeText.setText(totalTime + " s");
                // Float division. For example, 45 s over 10 questions shows "4.50 s". With zero
                // questions, Java float division gives Infinity, or NaN when the time is also 0,
                // instead of throwing.
                averageTime = (float)totalTime / (float)totalQuestions;
                averageTimeText.setText(String.format("%.02f", averageTime) + " s");
                wrongAttemptsText.setText(""+wrongAttempts);
                
                toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
                
    			answersList.setAdapter(new ScoreListAdapter(this,details,selGame,selCategory));
    			
    			
    			// Picks the toolbar title from the label map and counts one more score card in
    			// "counter_for_score_card" for each known category and game pair. A pair not
    			// listed here leaves gameTitle null and the counter unchanged.
    			switch (selCategory) {
				case 1:
					switch (selGame) {
					case 0:
						gameTitle = labels.get("lblChallengeArmyOfCategories");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 1:
						gameTitle = labels.get("lblChallengeWordBattle");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 2:
						gameTitle = labels.get("lblChallengeWarOfWords");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 3:
						gameTitle = labels.get("lblChallengeGuessTheWord");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 4:
						gameTitle = labels.get("lblChallengeScramble");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					default:
						break;
					}
					break;
				case 0:
					switch (selGame) {
					case 0:
						gameTitle = labels.get("lblGameArmyOfCategories");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 1:
						gameTitle = labels.get("lblGameWordBattle");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 2:
						gameTitle = labels.get("lblGameWarOfWords");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					default:
						break;
					}
					break;
				case 3:
					switch (selGame) {
					case 3:
						gameTitle = labels.get("lblGameGuessTheWord");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					case 4:
						gameTitle = labels.get("lblGameScramble");
						prefsEditor.putInt("counter_for_score_card", prefs.getInt("counter_for_score_card", 0)+1);
						prefsEditor.apply();
						break;
					default:
						break;
					}
					break;

				default: break;
				}
                
    			setupToolbar(gameTitle, true,toolbar);

                retryButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The check and the set both run on the UI thread, so only the first
							// tap before the next onResume gets through.
							if(!retryPending)
							{
								retryPending = true;
								FirebaseEventTracker.getInstance(ScoreCardActivity.this).logEvent("Game Retry");
								Intent i;
								// Maps the game back to its activity. In category 1, games 0–2 go
								// to WarOfWords, 3 to GuessTheWord, and 4 or any other value to
								// Scramble. Category 0 always goes to WarOfWords. In category 3,
								// game 3 goes to GuessTheWord and any other to Scramble. Any other
								// category goes to Scramble.
								switch (selCategory) {
								case 1:
									switch (selGame) {
									case 0:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									case 1:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									case 2:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									case 3:
										i = new Intent(ScoreCardActivity.this, GuessTheWordActivity.class);
										
										break;
									case 4:
										i = new Intent(ScoreCardActivity.this, ScrambleActivity.class);
										break;

									default:
										i = new Intent(ScoreCardActivity.this, ScrambleActivity.class);
										break;
									}
									break;
								case 0:
									switch (selGame) {
									case 0:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									case 1:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									case 2:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									default:
										i = new Intent(ScoreCardActivity.this, WarOfWordsActivity.class);
										break;
									}
									break;
								case 3:
									switch (selGame) {
									case 3:
										i = new Intent(ScoreCardActivity.this, GuessTheWordActivity.class);
										break;
									case 4:
										i = new Intent(ScoreCardActivity.this, ScrambleActivity.class);
										break;
									default:
										i = new Intent(ScoreCardActivity.this, ScrambleActivity.class);
										break;
									}
									break;

								default: 
									i = new Intent(ScoreCardActivity.this, ScrambleActivity.class);
									break;
								}
								// Written before the launch so the flag is already stored when the
								// relaunched game starts.
								prefsEditor.putBoolean("activity_call_by_scorecard", true).apply();
								i.putExtra("selCategory", selCategory);
								i.putExtra("selGame", selGame);
								// The level and sound flag come from the intent that opened this
								// screen, with the level defaulting to 1. This way the retry
								// repeats the same settings.
								i.putExtra("level",getIntent().getIntExtra("level", 1));
								i.putExtra("totalQuestions", totalQuestions);
								i.putExtra("praticular_game_sound_set", getIntent().getBooleanExtra("praticular_game_sound_set", false));

								startActivity(i);
								// Finishing removes the score card from the back stack, so Back
								// from the new game does not return here.
								finish();
							}
						}
				});
        
                highScoreButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
	    				FirebaseEventTracker.getInstance(ScoreCardActivity.this).logEvent("Check High Score");
						scorePanel.setVisibility(View.INVISIBLE);
						highScorePanel.setVisibility(View.VISIBLE);
						// Fills as many rank slots as there are stored scores. With one or two
						// scores, the trophy rows without a score are removed from the layout.
						switch (recentScores.size()) {
						case 0:
							firstScoreText.setText("");
							secondScoreText.setText("");
							thirdScoreText.setText("");
							break;
						case 1:
							firstScoreText.setText(""+Math.round(recentScores.get(0)));
							silverTrophyLayout.setVisibility(View.GONE);
							bronzeTrophyLayout.setVisibility(View.GONE);
							break;
						case 2:
							firstScoreText.setText("" + Math.round(recentScores.get(0)));
							secondScoreText.setText("" + Math.round(recentScores.get(1)));
							bronzeTrophyLayout.setVisibility(View.GONE);
							break;
						default:
							firstScoreText.setText("" + Math.round(recentScores.get(0)));
							secondScoreText.setText("" + Math.round(recentScores.get(1)));
							thirdScoreText.setText("" + Math.round(recentScores.get(2)));
							break;
						}
					}
				});
                
                backButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reverses the high-score button: the score panel is shown again and the
						// high-score panel is hidden.
						highScorePanel.setVisibility(View.INVISIBLE);
        				scorePanel.setVisibility(View.VISIBLE);
						
					}
				});
				// Screenshots go to a subfolder of the app's external files directory for the
				// podcasts type. The folder is created here once, so later saves can write into
				// it.
				directory = new File(getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS), "score_screenshot_sharing_files/");
				if(!directory.exists()) {
					directory.mkdirs();
				}
                shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sharing runs only with a network connection. Otherwise the localized
						// internet error alert is shown.
						if(AppHelper.isNetworkAvailable(ScoreCardActivity.this)){
							shareScreenshot();
						}else{
							AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"),ScoreCardActivity.this);
						}
					}
				});
        }


		private void shareScreenshot() {
			// Old captures are removed first, so at most one screenshot from this screen stays in
			// the folder after each share.
			deleteOldScreenshots();
			try {
				// The name is the prefix, the current time in milliseconds and ".jpg". For
				// example, 12345 ms gives "score_screenShot_12345.jpg", which matches the pattern
				// deleteOldScreenshots removes.
				screenShotFile = new File(directory.getAbsolutePath(),screenshotPrefix+System.currentTimeMillis()+imageExtension);
				ImageSaver.saveBitmap(ImageSaver.takeScreenshot(ScoreCardActivity.this), screenShotFile.toString());
			} catch(NullPointerException i) {
				i.printStackTrace();
			}
			// Runs even when the save threw a NullPointerException, using the File object built
			// just before the failure.
			shareImage(screenShotFile);
		}
		
		private void deleteOldScreenshots() {
			   try{
			        // listFiles returns null when the folder cannot be read, so that case skips
			        // the loop.
			        if (directory.isDirectory() && directory.listFiles() != null){
			            for (File allImagesInThisDir : directory.listFiles()){
			                // Only files that start with the prefix and end with ".jpg" are
			                // removed. Other files in the folder are left alone.
			                if(allImagesInThisDir.getName().startsWith(screenshotPrefix) && allImagesInThisDir.getName().endsWith(imageExtension))
			                {
			                    System.out.println("File deteted:" + allImagesInThisDir.getAbsolutePath());
			                    allImagesInThisDir.delete();
			                }
			            }
			        }
			   }catch (Exception e){
			        e.printStackTrace();
			   }

		}
		private void shareImage(File file){
			Uri uri;
			// From API 24 the image is exposed through the FileProvider authority. Older versions
			// pass a plain file URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = FileProvider.getUriForFile(ScoreCardActivity.this, "com.seltavik.ld.lang.haitian.provider", file);
			}else {
				uri = Uri.fromFile(file);
			}

			System.out.println("uri :- "+uri);

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Learn Haitian Creole");
			// Every "@" in the localized message becomes a space, and then the score and the store
			// link are added. For example, a score of 87 gives "<message> 87 <link>".
			intent.putExtra(Intent.EXTRA_TEXT, labels.get("msgFBPostScore").replaceAll("@", " ")+" "+score+" "+"https://play.google.com/store/apps/details?id=com.example.lang.haitian");
			// setFlags replaces any earlier flags with the read grant, and addFlags then adds the
			// write grant. The app that receives the content URI needs these grants to open the
			// file.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intent, labels.get("lblSharingTitle")));
		}

    	@Override
    	protected void onStart() {
    		// Analytics setup and the event are wrapped in try/catch, so a tracker failure is only
    		// logged and does not stop the activity from starting.
    		try {
				FirebaseEventTracker.getInstance(this).initialize(this);
				FirebaseEventTracker.getInstance(this).logEvent("Score Card");
			} catch (Exception e) {
				e.printStackTrace();
			}
    		super.onStart();
    	}
    	
    	@Override
    	protected void onStop() {
    		try {
    			// On stop, the screen is reported and a new tracker session is started. Failures
    			// are caught the same way as in onStart.
    			FirebaseEventTracker.getInstance(this).logScreen("Score Card");
				FirebaseEventTracker.getInstance(this).startSession(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		super.onStop();
    	}

        @Override
        protected void onResume() {
        	// Clears the retry guard and removes any screenshot left from the last share every
        	// time the screen comes back to the front.
        	retryPending = false;
			deleteOldScreenshots();
        	super.onResume();
        }
}
