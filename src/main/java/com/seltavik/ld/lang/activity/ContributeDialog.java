/*
 * Collects a user's proposed dictionary entry (word, category, rendering, phonetic form, root,
 * usage, similar and opposite words) plus an optional voice clip, and hands it to
 * ContributionUploadTask. onCreate binds every view to a translated label from
 * ActionBarHomeActivity.loadLanguageStrings and attaches the listeners; language and category come
 * back from SelectionDialog, and the contributor email from SelectionDialogEmailID, through
 * onActivityResult. The contributor id lives in SharedPreferences under user_id_for_contribute,
 * and the contribute button reads it to decide whether an email must be picked before
 * submitContribution runs. The record and play toggles share the audioFile, recorder and player
 * fields and disable each other while active, with RECORD_AUDIO requested at runtime from API 23.
 * finish reports in its result whether a contribution was sent and stops a recording still in
 * progress.
 */
package com.seltavik.ld.lang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.core.LanguageConstants;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity shown as the contribute form; the only result it returns is the contribute_counter flag
 * that finish puts into the result intent.
 */
public class ContributeDialog extends Activity {
	/**
	 * Trimmed copies of the form values, refreshed from the views in submitContribution, so they
	 * reflect the text at submit time.
	 */
	private String languageName = "", categoryName = "", word = "", phonetic = "", rendering = "",
			similarWords = "", oppositeWords = "", root = "", usage = "";
	private Button contributeButton;
	private Button resetButton;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Becomes true only after the upload task has been started in submitContribution, and finish
	 * sends it back as contribute_counter.
	 */
	private boolean contributed;
	private TextView titleView, categoryView, languageView;
	private EditText wordInput, rootInput, similarWordsInput, 
	oppositeWordsInput, usageInput, renderingInput, phoneticInput;
	private ToggleButton playToggle, recordToggle;

	private ActionBarHomeActivity actionBarHelper; 
	private HashMap<String, String> translations;

	/**
	 * Mirror the checked state of the two toggles; finish also reads recording to decide whether
	 * the recorder must be stopped.
	 */
	private Boolean recording = false, playing = false;
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * Temporary file made by each startRecording call; null means nothing is recorded, which the
	 * play toggle checks and resetForm relies on before deleting.
	 */
	private File audioFile;
	private String audioFilePath;
	/**
	 * Contributor id sent with the upload, taken from preferences at submit time or from the email
	 * picker's result.
	 */
	private String userEmail = null;
	private String fromPage;
	private Map<String, String> analyticsParams;
	private String searchWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		AppHelper.initialize();
		// When AppHelper.screenWidthUnused is still 0 after initialize, the splash flow is started
		// and this activity finishes; the return keeps the rest of onCreate from inflating views
		// and registering listeners for an activity that is already closing.
		if (AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(this);
			this.finish();
			return;
		}

		actionBarHelper = new ActionBarHomeActivity();
		// Has to run before setContentView, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An optional searchword extra pre-fills the word field once the layout has been inflated.
		if(getIntent().getStringExtra("searchword")!=null){
			searchWord = getIntent().getStringExtra("searchword");
		}

		setContentView(R.layout.dialog_contribute);

		prefs = getSharedPreferences("com.seltavik.ld.lang.german.myPref",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		translations = ActionBarHomeActivity.loadLanguageStrings();
		// Defaults to an empty string so the analytics call in onStart always receives a non-null
		// page name.
		fromPage = getIntent().getStringExtra("fromPage");
		if(fromPage==null){
			fromPage = "";
		}
		titleView = (TextView) findViewById(R.id.tv_title);
		languageView = (TextView) findViewById(R.id.tv_language);
		categoryView = (TextView) findViewById(R.id.tv_category);
		wordInput = (EditText) findViewById(R.id.txt_word);
		if(searchWord!=null){
			wordInput.setText(searchWord);
		}

		phoneticInput = (EditText) findViewById(R.id.txt_phonetic);
		renderingInput = (EditText) findViewById(R.id.txt_rendring);
		similarWordsInput = (EditText) findViewById(R.id.txt_similar_words);
		oppositeWordsInput = (EditText) findViewById(R.id.txt_opposite_words);
		rootInput = (EditText) findViewById(R.id.txt_root);
		usageInput = (EditText) findViewById(R.id.txt_usage);

		resetButton = (Button) findViewById(R.id.btn_reset);
		contributeButton = (Button) findViewById(R.id.btn_contribute);
		playToggle = (ToggleButton)findViewById(R.id.toggle_btn_play);
		actionBarHelper.applyFontText(this, playToggle, translations.get("lblPlay"));
		recordToggle = (ToggleButton)findViewById(R.id.toggle_btn_record);
		actionBarHelper.applyFontText(this, recordToggle, translations.get("lbleditWord/ContributeRecord"));
		// Removing the transformation method drops the buttons' default all-caps rendering, so
		// translated labels keep their own case.
		contributeButton.setTransformationMethod(null);
		resetButton.setTransformationMethod(null);

		actionBarHelper.applyFontText(this, titleView,
				translations.get("lblContribute"));
		languageView.setHint(translations.get("lblContributeHintSelectLanguage"));
		categoryView.setHint(translations.get("lblContributeHintSelectCategory"));
		wordInput.setHint(translations.get("lblContributeHintWord"));
		renderingInput.setHint(translations.get("lblRendering"));
		phoneticInput.setHint(translations.get("lblPhonetic"));
		rootInput.setHint(translations.get("lblContributeHintRoot"));
		usageInput.setHint(translations.get("lblContributeHintUsage"));
		similarWordsInput.setHint(translations.get("lblContributeHintSimilarWords"));
		oppositeWordsInput.setHint(translations.get("lblContributeHintOppositeWords")); 
		recordToggle.setTextOn(translations.get("lblTurboPlayStop"));
		recordToggle.setTextOff(translations.get("lbleditWord/ContributeRecord"));

		actionBarHelper.applyFontText(this, resetButton,
				translations.get("lblContributeReset"));
		actionBarHelper.applyFontText(this, contributeButton,
				translations.get("lblContribute"));

		// Signed-in users have their account email stored as contributor id; otherwise "abcd" is
		// stored, and the contribute button treats that value as meaning no address has been
		// chosen yet.
		if (FirebaseAuth.getInstance().getCurrentUser() == null) {
			prefsEditor.putString(
					"user_id_for_contribute",
					"abcd").apply();
		} else {
			prefsEditor
			.putString("user_id_for_contribute",
					FirebaseAuth.getInstance().getCurrentUser().getEmail()).apply();
		}

		// The language is fixed from LanguageConstants and the view is hidden, so only the
		// category is picked by the user.
		languageView.setText(LanguageConstants.LANGUAGE_NAME);
		languageView.setVisibility(View.GONE);

		// Request codes 1 and 2 select the language and category branches in onActivityResult; the
		// selector extra tells SelectionDialog which list to show (0 language, 1 category).
		languageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(ContributeDialog.this, SelectionDialog.class);
				in.putExtra("selector", 0);
				startActivityForResult(in, 1);
			}
		});

		categoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent(ContributeDialog.this, SelectionDialog.class);
				in.putExtra("selector", 1);
				startActivityForResult(in, 2);
			}
		});

		//Play functionality 
		playToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a recorded file the tap only resets the label and shows the no-audio
				// toast.
				if(audioFile!=null){
					if (((ToggleButton) v).isChecked()) {
						playing = true;
						playToggle.setBackgroundResource(R.drawable.btn_play_stop);
						actionBarHelper.applyFontText(ContributeDialog.this, playToggle, translations.get("lblTurboPlayStop"));
					} else {
						playing = false;
						playToggle.setBackgroundResource(R.drawable.btn_play);
						actionBarHelper.applyFontText(ContributeDialog.this, playToggle, translations.get("lblPlay"));
					}

					// While playing, recording is disabled; an earlier player is released before a
					// new one is created so only one instance holds the file, and
					// MediaPlayer.create returns null when the file cannot be opened, in which
					// case nothing starts.
					if(playing){
						recordToggle.setEnabled(false);
						if (audioFile != null) {
							File file = new File(audioFile.getAbsolutePath());
							if (file.exists()) {
								Uri uri = Uri.fromFile(file);

								if (player != null) {
									player.release();
									player = null;
								}

								player = MediaPlayer.create(ContributeDialog.this,
										uri);
								if (player != null) {
									// On natural end of playback the listener returns the UI to
									// its idle state: it releases the player, unchecks the toggle,
									// restores the play label and re-enables recording.
									player.setOnCompletionListener(new OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											mp.release();
											playing = false;
											playToggle.setChecked(false);
											playToggle.setBackgroundResource(R.drawable.btn_play);
											actionBarHelper.applyFontText(ContributeDialog.this, playToggle, translations.get("lblPlay"));
											recordToggle.setEnabled(true);
										}
									});
									player.start();
								}
							}
						}
					}else{
						// A manual stop halts playback without releasing; the next play tap
						// releases this player before creating a new one.
						if (player != null) {
							player.stop();
							recordToggle.setEnabled(true);
							recordToggle.setTextOff(translations.get("lbleditWord/ContributeRecord"));
						}
					}
				}else{
					playToggle.setText(translations.get("lblPlay"));
					Toast.makeText(ContributeDialog.this, translations.get("msgNoAudioRecorded"), Toast.LENGTH_SHORT).show();
				}
			}
		});


		recordToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (((ToggleButton) v).isChecked()) {
					recording = true;
					recordToggle.setBackgroundResource(R.drawable.btn_stop);
				} else {
					recording = false;
					recordToggle.setBackgroundResource(R.drawable.btn_record);
				}

				// Play is disabled while recording so the file being written is not opened for
				// playback.
				if(recording){
					playToggle.setEnabled(false);

					// Below API 23 the microphone permission is granted at install, so recording
					// starts directly; from API 23 it is checked at runtime.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						try {
							startRecording();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						if (android.support.v4.content.ContextCompat.checkSelfPermission(ContributeDialog.this, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
							recordToggle.setBackgroundResource(R.drawable.btn_stop);
							recordToggle.setChecked(true);
							try {
								startRecording();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else {
							// The toggle is reverted because recording cannot start yet; after an
							// earlier denial the rationale dialog is shown, otherwise the
							// permission is requested with code 720, whose answer arrives in
							// onRequestPermissionsResult.
							recordToggle.setBackgroundResource(R.drawable.btn_record);
							recordToggle.setChecked(false);

							if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(ContributeDialog.this, android.Manifest.permission.RECORD_AUDIO)) {
								showRecordPermissionDialog();
							} else {
								android.support.v4.app.ActivityCompat.requestPermissions(ContributeDialog.this,
										new String[]{Manifest.permission.RECORD_AUDIO},
										720);
							}
						}
					}

				}else{
					// If no recorder was ever started, for example after a refused permission,
					// stopRecording fails on the null recorder and the exception is only printed.
					playToggle.setEnabled(true);
					try {
						stopRecording();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});

		resetButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				resetForm();
			}
		});

		contributeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Category and word are both required after trimming; for example a word of "   "
				// trims to "" and produces the mandatory-field toast instead of a submission.
				categoryName = categoryView.getText().toString().trim();
				word = wordInput.getText().toString().trim();
				if (categoryName.length() > 0 && word.length() > 0) {
					// The default "abcd" means a missing key is handled like an unset address and
					// also opens the email picker first.
					if (prefs.getString("user_id_for_contribute", "abcd").equalsIgnoreCase(
							"abcd")) {
						openEmailSelection();
					} else {
						submitContribution();
					}
				} else {
					AppHelper.showStyledToastWithDuration(ContributeDialog.this,
							translations.get("msgMandatoryFieldValidationAlert"),
							1);
				}
			}
		});

	}

	/**
	 * Rationale dialog: Cancel calls onBackPressed, which asks for exit confirmation when a word
	 * is entered, and OK repeats the permission request with code 720.
	 */
	private void showRecordPermissionDialog() {
		System.out.println("translateValues : "+translations.get("lblRecordPermissionTitle")+" "+translations.get("lblRecordPermissionMessage")+translations.get("lblCancelAlert"));
		new AlertDialog.Builder(ContributeDialog.this)
				.setTitle(translations.get("lblRecordPermissionTitle"))
				.setMessage(translations.get("lblRecordPermissionMessage"))
				.setNegativeButton(translations.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
						Toast.makeText(ContributeDialog.this,translations.get("lblRecordPermissionMessage"),Toast.LENGTH_LONG).show();

					}
				}).setPositiveButton(translations.get("lblOkAlert"),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						android.support.v4.app.ActivityCompat.requestPermissions(ContributeDialog.this,
								new String[]{ Manifest.permission.RECORD_AUDIO},
								720);
					}

				}).show();

	}


	@Override
	protected void onStart() {
		try {
			// Analytics failures are caught and printed so they never stop the activity from
			// starting; the event records which page opened the form.
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logSelectContent("Contribute Page", fromPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try{
			// Logs the page event with analyticsParams and starts a tracker session; errors are
			// swallowed so onStop always reaches super.onStop.
			FirebaseEventTracker.getInstance(this).logEventWithParams("Contribute Page", analyticsParams);
			FirebaseEventTracker.getInstance(this).startSession(this);
		}catch (Exception e){
			e.printStackTrace();
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Request code 3 routes the picked address to onActivityResult, which stores it and may
	 * continue the submission.
	 */
	private void openEmailSelection() {
		Intent in = new Intent(ContributeDialog.this,
				SelectionDialogEmailID.class);
		startActivityForResult(in, 3);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Code 708 opens the email picker when granted; when refused it stores "abcd" and submits
		// with that id. Code 720 is the microphone request.
		switch (requestCode) {
		case 708:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				Intent in = new Intent(ContributeDialog.this,
						SelectionDialogEmailID.class);
				startActivityForResult(in, 3);
			} else {
				prefsEditor
				.putString("user_id_for_contribute",
						"abcd");
				prefsEditor.commit();
				submitContribution();
			}
			break;

		case 720:
			// The toggle is first put into its recording state, then reverted and the rationale
			// shown again when the permission was refused or the request cancelled.
			recordToggle.setBackgroundResource(R.drawable.btn_stop);
			recordToggle.setChecked(true);
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				try {
					startRecording();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				recordToggle.setBackgroundResource(R.drawable.btn_record);
				recordToggle.setChecked(false);
				showRecordPermissionDialog();
			}
			break;

		}

	}

	/**
	 * Reads and validates the views again because it is reached from the button, from the email
	 * picker result and from a permission result, not only from a click.
	 */
	private void submitContribution() {

		languageName = languageView.getText().toString().trim();
		categoryName = categoryView.getText().toString().trim();
		word = wordInput.getText().toString().trim();

		if (categoryName.length() > 0 && word.length() > 0) {
			rendering = renderingInput.getText().toString().trim();
			phonetic = phoneticInput.getText().toString().trim();
			similarWords = similarWordsInput.getText().toString().trim();
			oppositeWords = oppositeWordsInput.getText().toString().trim();
			root = rootInput.getText().toString().trim();
			usage = usageInput.getText().toString().trim();

			// Each parameter is a "key=value" string, e.g. word "bonjou" in category "Greetings"
			// gives "word=bonjou" and "category=Greetings"; empty optional fields are still sent,
			// such as "root=".
			ArrayList<String> params = new ArrayList<>();
			params.add("category" + "=" + categoryName);
			params.add("word" + "=" + word);
			params.add("rendring" + "=" + rendering);
			params.add("usage" + "=" + usage);
			params.add("phonetic" + "=" + phonetic);
			params.add("root" + "=" + root);
			params.add("similarWords" + "=" + similarWords);
			params.add("oppositeWords" + "=" + oppositeWords);
			params.add("baseLanguage" + "=" + prefs.getString("base_language_name",""));
			params.add("targetLanguage" + "=" + prefs.getString("target_language_name",""));

			// userEmail is replaced only when the preference key exists; otherwise it keeps
			// whatever the email picker last set.
			if (prefs.getString("user_id_for_contribute", null) != null)
				userEmail = prefs.getString("user_id_for_contribute",
						"abcd");
			System.out.println("contribute email :- " + userEmail);

			// The upload runs asynchronously; the success toast and finish follow at once, without
			// waiting for the task's outcome. audioFilePath is null when nothing was recorded.
			new ContributionUploadTask(this, word, params, "", audioFilePath, "LD",
					"Learn Haitian Creole".replaceAll(" ",
									"%20"), userEmail,"").execute();


			AppHelper.showStyledToastWithDuration(this,
					translations.get("msgContributionSuccessfulAlert"),
					1);

			// Set before finish so the overridden finish puts true into the returned
			// contribute_counter extra.
			contributed = true;
			finish();
		} else {
			AppHelper.showStyledToastWithDuration(this,
					translations.get("msgMandatoryFieldValidationAlert"),
					1);
		}
	}

	/**
	 * Clears every text field and the category, and when a clip exists deletes its file and
	 * returns both toggles to their idle look; with the word cleared, back no longer asks for
	 * confirmation.
	 */
	private void resetForm() {
		categoryView.setText("");
		oppositeWordsInput.setText("");
		phoneticInput.setText("");
		renderingInput.setText("");
		rootInput.setText("");
		similarWordsInput.setText("");
		usageInput.setText("");
		wordInput.setText("");

		if(audioFile!=null){
			audioFile.delete();
			audioFile = null;
			playToggle.setEnabled(true);
			recordToggle.setEnabled(true);
			playToggle.setBackgroundResource(R.drawable.btn_play);
			actionBarHelper.applyFontText(ContributeDialog.this, playToggle, translations.get("lblPlay"));
			recordToggle.setBackgroundResource(R.drawable.btn_record);
			recordToggle.setText(translations.get("lbleditWord/ContributeRecord"));
		}
		if(player!=null) {
			player = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Cases 1 and 2 ignore an empty returned value, so the previous selection stays displayed.
		case 1:
			if (resultCode == RESULT_OK) {
				String value = data.getStringExtra("value");
				languageName = value;
				if (languageName.length() > 0) {
					languageView.setText(languageName);
				}
			}
			break;

		case 2:
			if (resultCode == RESULT_OK) {
				String value = data.getStringExtra("value");
				categoryName = value;
				if (categoryName.length() > 0) {
					categoryView.setText(categoryName);
				}
			}
			break;

		// A cancelled picker stores "abcd"; submission then continues only when is_contribute is
		// set, and that flag is cleared first so a repeated result does not submit twice.
		case 3:
			if (resultCode == RESULT_OK) {

				String value = data.getStringExtra("value");
				userEmail = value;
			} else {
				userEmail = "abcd";
				System.out.println(" UserEmailId :" + userEmail);
			}

			prefsEditor.putString("user_id_for_contribute", userEmail);
			prefsEditor.commit();

			if (prefs.getBoolean("is_contribute", false)) {
				prefsEditor.putBoolean("is_contribute", false).apply();
				submitContribution();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			if (player != null) {
				player.release();
			}
			player.stop();
		}catch(Exception e){

		}

	}

	/**
	 * MediaRecorder requires this order: source, output format, encoder, output file, prepare,
	 * start; calling them out of order throws IllegalStateException.
	 */
	private void startRecording() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// The clip goes into the app-specific external Podcasts directory, and createTempFile adds
		// a unique number between "sample" and ".3gp".
		File storagePath = getApplicationContext().getExternalFilesDir(
				Environment.DIRECTORY_PODCASTS);

		try {
			audioFile = File.createTempFile("sample", ".3gp", storagePath);
			System.out.println("audioFile : "+audioFile);
		} catch (IOException e) {
			e.printStackTrace();
			// When the file cannot be created the method returns before prepare, so nothing
			// records and audioFile keeps its previous value.
			return;
		}
		audioFilePath = audioFile.getAbsolutePath();
		System.out.println("audioFile : "+audioFilePath);
		recorder.setOutputFile(audioFile.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	/**
	 * release runs in finally so the native recorder is freed even when stop throws, as
	 * MediaRecorder does when it captured no data; recorder is then nulled so a stale instance is
	 * not reused.
	 */
	private void stopRecording() throws Exception {
		try {
			recorder.stop();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Every exit returns RESULT_OK with contribute_counter, and a recording still running is
	 * stopped so the file is closed and the microphone freed.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("contribute_counter", contributed);
		if (recording && recorder != null) {
			recording = false;
			try {
				stopRecording();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		// With a word entered, leaving needs confirmation in a non-cancelable dialog: Yes finishes
		// the activity and No only dismisses the dialog.
		if(wordInput.getText()!=null && wordInput.getText().length()>0){
			new AlertDialog.Builder(this)
			.setMessage(translations.get("msgExit"))
			.setPositiveButton(translations.get("lblYesAlert"),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.cancel();
					finish();
				}
			})
					.setNegativeButton(translations.get("lblNoAlert"),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							dialog.cancel();

						}
					}).setCancelable(false).show();
		}else{
			super.onBackPressed();
		}
	}

}
