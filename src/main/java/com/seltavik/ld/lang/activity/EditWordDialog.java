/*
 * Lets the user propose details for one word, passed in the wordName extra, and sends them as a
 * contribution with an optional voice recording. onCreate checks AppHelper initialization, builds
 * the form, stores a contributor id in preferences, and wires the play, record, reset and submit
 * controls. Submitting validates the fields and opens an email picker when the stored id is the
 * placeholder; otherwise it calls submitContribution, which starts a ContributionUploadTask and
 * closes. Recording and playback share audioFile and the recording and playing flags, and each
 * disables the other's toggle while active. finish stops a running recorder and tells the caller
 * whether a contribution was sent.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.ContributionUploadTask;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class EditWordDialog extends Activity {

    private EditText wordInput; 
    private EditText phoneticInput; 
    private TextView titleView; 
    private EditText rootInput; 
    private EditText similarWordsInput; 
    private EditText oppositeWordsInput; 
    private EditText usageInput; 
    private Button submitButton; 
    private HashMap<String, String> labels; 
    private SharedPreferences preferences; 
    /**
     * Taken from the wordName extra and shown in wordInput.
     */
    private String wordName;
    /**
     * Trimmed copies of the inputs, refreshed from the views on each submit.
     */
    private String word;
    private String phonetic;
    private String similarWords;
    private String oppositeWords;
    private String root;
    private String usage;
    /**
     * Contributor id sent with the upload: the picked email, the placeholder, or whatever
     * preferences hold.
     */
    private String userEmail;
    private SharedPreferences.Editor preferencesEditor;
    private Button resetButton;

    private ToggleButton recordToggle;
    private ToggleButton playToggle;
    /**
     * Boxed flags; the constructor sets both to false so their unboxing in the click handlers
     * never meets null.
     */
    private Boolean recording;
    private Boolean playing;
    private MediaRecorder recorder = null;
    private MediaPlayer player = null;
    /**
     * Absolute path of the latest temp recording, passed to the upload; it stays null until a
     * recording is started.
     */
    private String audioPath;
    private File audioFile;
    /**
     * Set only after an upload is started; finish hands it to the caller as
     * exist_contribute_counter.
     */
    private boolean contributionAdded;

    public EditWordDialog() {
        this.wordName = "";
        this.word = "";
        this.phonetic = "";
        this.similarWords = "";
        this.oppositeWords = "";
        this.root = "";
        this.usage = "";
        this.recording = false;
        this.playing = false;
        this.recorder = null;
        this.player = null;
        this.userEmail = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the orientation is fixed to 1, the platform value for portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(1);
        }
        AppHelper.initialize();
        // A zero width after initialize is taken as an uninitialized app, so the splash screen
        // starts and this activity closes.
        if(AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(EditWordDialog.this);
            finish();
        }else{
        // requestWindowFeature must run before setContentView, which is why it comes first in this
        // branch.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_word);
        this.labels = ActionBarHomeActivity.loadLanguageStrings();
        this.preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // One editor serves the whole activity and is reused by every later preference write.
        this.preferencesEditor = this.preferences.edit();
        this.wordInput = (EditText) findViewById(R.id.txt_word);
        this.phoneticInput = (EditText) findViewById(R.id.txt_phonetic);
        // Focus goes to phonetic because the word field is prefilled from the intent.
        this.phoneticInput.requestFocus();
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.rootInput = (EditText) findViewById(R.id.txt_root);
        this.oppositeWordsInput = (EditText) findViewById(R.id.txt_opposite_words);
        this.similarWordsInput = (EditText) findViewById(R.id.txt_similar_words);
        this.usageInput = (EditText) findViewById(R.id.txt_usage);
        this.submitButton = (Button) findViewById(R.id.btn_submit);
        this.playToggle = (ToggleButton) findViewById(R.id.toggle_btn_play);
        this.playToggle.setText(this.labels.get("lblPlay"));
        this.recordToggle = (ToggleButton) findViewById(R.id.toggle_btn_record);
        this.recordToggle.setText(this.labels.get("lbleditWord/ContributeRecord"));
        this.submitButton.setTransformationMethod(null);
        this.resetButton = (Button) findViewById(R.id.btn_reset);
        this.resetButton.setTransformationMethod(null);
        this.titleView.setText(this.labels.get("lblEditWordTitle"));
        // The asterisk marks phonetic as mandatory, matching the submit check.
        this.phoneticInput.setHint(this.labels.get("lblPhonetic") + "*");
        this.rootInput.setHint(this.labels.get("lblContributeHintRoot"));
        this.oppositeWordsInput.setHint(this.labels.get("lblContributeHintOppositeWords"));
        this.similarWordsInput.setHint(this.labels.get("lblContributeHintSimilarWords"));
        this.usageInput.setHint(this.labels.get("lblContributeHintUsage"));
        this.recordToggle.setTextOn(this.labels.get("lblTurboPlayStop"));
        this.recordToggle.setTextOff(this.labels.get("lbleditWord/ContributeRecord"));
        this.playToggle.setTextOn(this.labels.get("lblTurboPlayStop"));
        this.playToggle.setTextOff(this.labels.get("lblPlay"));
        this.submitButton.setText(this.labels.get("lblEditWordSubmit"));
        this.resetButton.setText(this.labels.get("lblContributeReset"));
        // "abcd" marks that no contributor id is known
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            this.preferencesEditor.putString("user_id_for_contribute", "abcd").apply();
        } else {
            this.preferencesEditor.putString("user_id_for_contribute", FirebaseAuth.getInstance().getCurrentUser().getEmail()).apply();
        }
        // On a fresh instance audioFile is still null here, so play starts disabled until a
        // recording is stopped.
        if (this.audioFile == null) {
            this.playToggle.setEnabled(false);
        } else {
            this.playToggle.setEnabled(true);
        }
        // A missing extra yields null, which setText shows as an empty field.
        this.wordName = getIntent().getStringExtra("wordName");
        this.wordInput.setText(this.wordName);
        this.playToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no recording the label is reset and a toast explains; the toggle's checked
                // state is left as the click set it.
                if (EditWordDialog.this.audioFile == null) {
                    EditWordDialog.this.playToggle.setText((CharSequence) EditWordDialog.this.labels.get("lblPlay"));
                    Toast.makeText(EditWordDialog.this, EditWordDialog.this.labels.get("msgNoAudioRecorded"), Toast.LENGTH_SHORT).show();
                } else {
                    // The checked state after the click decides whether playback starts or stops.
                    if (((ToggleButton) v).isChecked()) {
                        EditWordDialog.this.playing = true;
                        EditWordDialog.this.playToggle.setBackgroundResource(R.drawable.btn_play_stop);
                    } else {
                        EditWordDialog.this.playing = false;
                        EditWordDialog.this.playToggle.setBackgroundResource(R.drawable.btn_play);
                    }
                    if (EditWordDialog.this.playing) {
                        // Record stays disabled until playback completes or is stopped by hand.
                        EditWordDialog.this.recordToggle.setEnabled(false);
                        if (EditWordDialog.this.audioFile != null) {
                            File targetLocation = new File(EditWordDialog.this.audioFile.getAbsolutePath());
                            if (targetLocation.exists()) {
                                Uri uri = Uri.fromFile(targetLocation);
                                // Any earlier player is released before a new one is created for
                                // the same file.
                                if (EditWordDialog.this.player != null) {
                                    EditWordDialog.this.player.release();
                                    EditWordDialog.this.player = null;
                                }
                                EditWordDialog.this.player = MediaPlayer.create(EditWordDialog.this, uri);
                                // MediaPlayer.create returns null when it cannot prepare the file,
                                // and then nothing plays.
                                if (EditWordDialog.this.player != null) {
                                    EditWordDialog.this.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            // On natural end the player is released and both
                                            // toggles return to their idle look.
                                            mediaPlayer.release();
                                            EditWordDialog.this.playing = false;
                                            EditWordDialog.this.playToggle.setChecked(false);
                                            EditWordDialog.this.playToggle.setBackgroundResource(R.drawable.btn_play);
                                            EditWordDialog.this.recordToggle.setEnabled(true);
                                        }
                                    });
                                    EditWordDialog.this.player.start();
                                }
                            }
                        }
                    } else if (EditWordDialog.this.player != null) {
                        // A manual stop keeps the player object; the next play releases it before
                        // creating a new one.
                        EditWordDialog.this.player.stop();
                        EditWordDialog.this.recordToggle.setEnabled(true);
                        EditWordDialog.this.recordToggle.setTextOff((CharSequence) EditWordDialog.this.labels.get("lbleditWord/ContributeRecord"));
                    }
                }
            }
        });
        this.recordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state after the click decides whether recording starts or stops.
                if (((ToggleButton) v).isChecked()) {
                    EditWordDialog.this.recording = true;
                    EditWordDialog.this.recordToggle.setBackgroundResource(R.drawable.btn_stop);
                } else {
                    EditWordDialog.this.recording = false;
                    EditWordDialog.this.recordToggle.setBackgroundResource(R.drawable.btn_record);
                }
                if (EditWordDialog.this.recording) {
                    EditWordDialog.this.playToggle.setEnabled(false);
                    // Before API 23 the install-time grant is enough, so recording starts at once;
                    // exceptions are printed and the toggle keeps its stop look.
                    if (Build.VERSION.SDK_INT < 23) {
                        try {
                            EditWordDialog.this.startRecording();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    } else if (ContextCompat.checkSelfPermission(EditWordDialog.this, "android.permission.RECORD_AUDIO") == 0) {
                        EditWordDialog.this.recordToggle.setBackgroundResource(R.drawable.btn_stop);
                        EditWordDialog.this.recordToggle.setChecked(true);
                        try {
                            EditWordDialog.this.startRecording();
                            return;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return;
                        }
                    } else {
                        // Without permission the toggle is reverted, then either the explanation
                        // dialog is shown or the system request is made under code 720, which
                        // onRequestPermissionsResult answers.
                        EditWordDialog.this.recordToggle.setBackgroundResource(R.drawable.btn_record);
                        EditWordDialog.this.recordToggle.setChecked(false);
                        if (ActivityCompat.shouldShowRequestPermissionRationale(EditWordDialog.this, "android.permission.RECORD_AUDIO")) {
                            EditWordDialog.this.showRecordPermissionDialog();
                        } else {
                            ActivityCompat.requestPermissions(EditWordDialog.this, new String[]{"android.permission.RECORD_AUDIO"}, 720);
                        }
                    }
                } else {
                    // Unchecking stops and releases the recorder and makes the new file playable.
                    EditWordDialog.this.playToggle.setEnabled(true);
                    try {
                        EditWordDialog.this.stopRecording();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        });
        this.resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWordDialog.this.resetForm();
            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditWordDialog.this.phonetic = EditWordDialog.this.phoneticInput.getText().toString().trim();
                EditWordDialog.this.word = EditWordDialog.this.wordInput.getText().toString().trim();
                // Word and phonetic are both required here; a placeholder contributor id then
                // routes to the email picker before any upload.
                if (EditWordDialog.this.word.length() <= 0 || EditWordDialog.this.phonetic.length() <= 0) {
                    AppHelper.showStyledToastWithDuration(EditWordDialog.this, EditWordDialog.this.labels.get("msgMandatoryFieldValidationAlert"), 1);
                } else if (EditWordDialog.this.preferences.getString("user_id_for_contribute", "abcd").equalsIgnoreCase("abcd")) {
                    EditWordDialog.this.openEmailPicker();
                } else {
                    EditWordDialog.this.submitContribution();
                }
            }
        });
        }
    }

    /**
     * Explains the microphone need; Cancel runs onBackPressed, which may ask to confirm leaving,
     * and repeats the message as a toast, while OK asks for the permission again under code 720.
     */
    private void showRecordPermissionDialog() {
        new AlertDialog.Builder(this).setTitle(this.labels.get("lblRecordPermissionTitle")).setMessage(this.labels.get("lblRecordPermissionMessage")).setNegativeButton(this.labels.get("lblCancelAlert"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EditWordDialog.this.onBackPressed();
                Toast.makeText(EditWordDialog.this, EditWordDialog.this.labels.get("lblRecordPermissionMessage"), Toast.LENGTH_LONG).show();
            }
        }).setPositiveButton(this.labels.get("lblOkAlert"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(EditWordDialog.this, new String[]{"android.permission.RECORD_AUDIO"}, 720);
            }
        }).show();
    }

    /**
     * Clears every field except the word; when a recording exists it deletes the file and returns
     * both toggles to their idle look and labels.
     */
    private void resetForm() {
        this.oppositeWordsInput.setText("");
        this.phoneticInput.setText("");
        this.rootInput.setText("");
        this.similarWordsInput.setText("");
        this.usageInput.setText("");
        if (this.audioFile != null) {
            this.audioFile.delete();
            this.audioFile = null;
            this.playToggle.setEnabled(true);
            this.recordToggle.setEnabled(true);
            this.recordToggle.setBackgroundResource(R.drawable.btn_record);
            this.playToggle.setBackgroundResource(R.drawable.btn_play);
            this.playToggle.setText((CharSequence) this.labels.get("lblPlay"));
            this.recordToggle.setText((CharSequence) this.labels.get("lbleditWord/ContributeRecord"));
        }
        if (this.player != null) {
            this.player = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 3 is the email picker, started by openEmailPicker and by the 708 branch below.
        if (requestCode == 3) {
            // OK yields the picked id from the value extra; any other result stores the
            // placeholder, so a later submit opens the picker again.
            if (resultCode == RESULT_OK) {
                this.userEmail = intent.getStringExtra("value");
            } else {
                this.userEmail = "abcd";
            }
            // commit writes synchronously, so submitContribution below reads the new id.
            this.preferencesEditor.putString("user_id_for_contribute", this.userEmail);
            this.preferencesEditor.commit();
            // Submission resumes only when is_contribute is true, and the flag is cleared first so
            // one flag cannot start a second upload.
            if (this.preferences.getBoolean("is_contribute", false)) {
                this.preferencesEditor.putBoolean("is_contribute", false).apply();
                submitContribution();
            }
        }
    }

    private void openEmailPicker() {
        startActivityForResult(new Intent(this, SelectionDialogEmailID.class), 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 708 a denial submits under the placeholder id, while a grant opens the email
        // picker.
        if (requestCode == 708) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                this.preferencesEditor.putString("user_id_for_contribute", "abcd");
                this.preferencesEditor.commit();
                submitContribution();
            } else {
                startActivityForResult(new Intent(this, SelectionDialogEmailID.class), 3);
            }
        } else if (requestCode == 720) {
            // For code 720 the toggle is first shown as recording, then reverted with the
            // explanation dialog shown again if permission was denied.
            this.recordToggle.setBackgroundResource(R.drawable.btn_stop);
            this.recordToggle.setChecked(true);
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                this.recordToggle.setBackgroundResource(R.drawable.btn_record);
                this.recordToggle.setChecked(false);
                showRecordPermissionDialog();
                return;
            }
            try {
                startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rereads every field and requires the word plus at least one of the other five. It then
     * builds the key=value attribute list and starts the upload task. Success is toasted,
     * contributionAdded is set and the activity finishes without waiting for the upload.
     */
    private void submitContribution() {
        FirebaseEventTracker.getInstance(this).logEvent("Edit word Submit clicked");
        this.word = this.wordInput.getText().toString().trim();
        if (this.word.length() > 0) {
            this.phonetic = this.phoneticInput.getText().toString().trim();
            this.similarWords = this.similarWordsInput.getText().toString().trim();
            this.oppositeWords = this.oppositeWordsInput.getText().toString().trim();
            this.root = this.rootInput.getText().toString().trim();
            this.usage = this.usageInput.getText().toString().trim();
            // From the submit button phonetic is already non-empty, so this check matters for
            // calls from onActivityResult and the 708 branch.
            if (this.phonetic.length() <= 0 && this.similarWords.length() <= 0 && this.oppositeWords.length() <= 0 && this.root.length() <= 0 && this.usage.length() <= 0) {
                AppHelper.showStyledToastWithDuration(this, this.labels.get("msgFillOneField"), 1);
                return;
            }
            // Empty fields are still sent; with no root typed the entry is just root=.
            ArrayList<String> attributes = new ArrayList<>();
            attributes.add("word=" + this.word);
            attributes.add("phonetic=" + this.phonetic);
            attributes.add("root=" + this.root);
            attributes.add("oppositeWords=" + this.oppositeWords);
            attributes.add("similarWords=" + this.similarWords);
            attributes.add("usage=" + this.usage);
            // Language names default to empty strings when none are stored.
            attributes.add("baseLanguage=" + this.preferences.getString("base_language_name", ""));
            attributes.add("targetLanguage=" + this.preferences.getString("target_language_name", ""));
            // A stored id overrides userEmail; with none stored, the previous userEmail, possibly
            // null, is sent.
            if (this.preferences.getString("user_id_for_contribute", null) != null) {
                this.userEmail = this.preferences.getString("user_id_for_contribute", null);
            }
            System.out.println("contribute email :- " + this.userEmail);
            // Spaces in the app name are encoded, so Learn Haitian Creole becomes
            // Learn%20Haitian%20Creole; audioPath is null when nothing was recorded.
            new ContributionUploadTask(this, this.word, attributes, "", this.audioPath, "LD", "Learn Haitian Creole".replaceAll(" ", "%20"), this.userEmail, "").execute(new Void[0]);
            AppHelper.showStyledToastWithDuration(this, this.labels.get("msgContributionSuccessfulAlert"), 1);
            this.contributionAdded = true;
            finish();
            return;
        }
        AppHelper.showStyledToastWithDuration(this, this.labels.get("msgMandatoryFieldValidationAlert"), 1);
    }

    @Override
    protected void onStart() {
        // Analytics failures are caught and printed so they never block the lifecycle call below.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Edit Word page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Edit Word page");
            FirebaseEventTracker.getInstance(this).startSession(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Uses the microphone source, 3GPP output and AMR narrowband encoding, each platform value 1,
     * matching the .3gp suffix. Output goes to a new temp file whose name starts with sample, in
     * the app's external podcasts directory. prepare and start may throw to the caller.
     */
    private void startRecording() throws IOException {
        this.recorder = new MediaRecorder();
        this.recorder.setAudioSource(1);
        this.recorder.setOutputFormat(1);
        this.recorder.setAudioEncoder(1);
        // This can be null when external storage is unavailable, and createTempFile then falls
        // back to the default temp directory.
        File externalAppDir = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
        try {
            this.audioFile = File.createTempFile("sample", ".3gp", externalAppDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        this.audioPath = this.audioFile.getAbsolutePath();
        this.recorder.setOutputFile(this.audioFile.getAbsolutePath());
        this.recorder.prepare();
        this.recorder.start();
    }

    /**
     * Release and nulling run in finally, so the recorder is freed even when stop throws, as it
     * does when no valid audio was captured.
     */
    private void stopRecording() throws Exception {
        try {
            this.recorder.stop();
        } finally {
            this.recorder.release();
            this.recorder = null;
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK; only the extra tells the caller whether an upload was
        // started.
        Intent i = new Intent();
        i.putExtra("exist_contribute_counter", this.contributionAdded);
        // A recorder still running is stopped before closing, so the file is finalized and the
        // microphone freed.
        if (this.recording && this.recorder != null) {
            this.recording = false;
            try {
                stopRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, i);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Open toggles are reset and a running recorder is stopped; a running player is not stopped here.
        if (this.recordToggle.isChecked() || this.playToggle.isChecked()) {
            if (this.recording && this.recorder != null) {
                this.recording = false;
                this.playToggle.setEnabled(true);
                try {
                    stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.recordToggle.setChecked(false);
            this.playToggle.setChecked(false);
            this.playToggle.setBackgroundResource(R.drawable.btn_play);
            this.recordToggle.setBackgroundResource(R.drawable.btn_record);
        }
        // With an empty phonetic field, back closes at once; otherwise a non-cancelable dialog
        // asks first, and Yes goes through finish so the result is still set.
        if (this.phoneticInput.getText() == null || this.phoneticInput.getText().length() <= 0) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setMessage((CharSequence) this.labels.get("msgExit")).setPositiveButton((CharSequence) this.labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    EditWordDialog.this.finish();
                }
            }).setNegativeButton((CharSequence) this.labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).setCancelable(false).show();
        }
    }
}
