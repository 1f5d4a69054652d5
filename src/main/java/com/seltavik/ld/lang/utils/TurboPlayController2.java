/*
 * Drives the turbo-play mode of a lesson table: it plays the audio clips of lessonGrid row by row,
 * starting at row 1, with a chosen pause between clips. setup wires the views, one shared 1 to 5
 * number picker for the repeat count and the delay, and the play and repeat buttons. Playback is a
 * chain of callbacks: playNextGroup starts a row, playItemRepeat plays column 0 repeatCount times,
 * playItem plays the remaining columns once, and each clip's completion posts the next step on a
 * main-looper Handler after timerDelay seconds. groupIndex, itemIndex, repeatIndex and
 * turboRunning hold the position and are reset by resetTurboPlay, which also clears the adapter's
 * audioBusy and turboPlaying flags.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltavik.ld.popup.NumberOption;
import com.seltavik.ld.popup.NumberPickerDialog;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.io.File;
import java.util.HashMap;

public class TurboPlayController2 {

    /**
     * How many times the column 0 clip of each row is played; set from the picker, 1 to 5.
     */
    private int repeatCount = 1;
    /**
     * Pause after each clip, in seconds; the completion listeners multiply it by 1000 for
     * postDelayed, so 3 gives 3000 ms.
     */
    private int timerDelay = 1;
    /**
     * Row being played. It starts at 1 and is reset to 1, so row 0 of lessonGrid is never played.
     */
    private int groupIndex = 1;
    private int itemIndex = 0;
    private int repeatIndex = 0;

    private boolean repeatEnabled = false;
    private boolean turboRunning = false;
    private boolean timerMode = false;
    private boolean timesMode = false;

    private HashMap<String, String> labels;
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper, so the delayed steps and the view changes in resetTurboPlay run on
     * the UI thread; stop clears every pending step with removeCallbacksAndMessages.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Word currentItem;
    private File currentFile;
    private Activity activity;
    /**
     * Rows are groups and columns are items; the column count is taken from row 0 for every row.
     */
    private Word[][] lessonGrid;
    private TableFixHeaders headers;

    private Button shuffleButton, repeatButton;
    private TextView turboPlayText, shuffleText, repeatText;
    private TextView playText;
    private TextView timesLabel, timerLabel;
    private TextView timesText, timerText;
    private ToggleButton playToggle;
    private LinearLayout turboLayout;

    private ActionBarHomeActivity actionBar;


    private PotpourriTableAdapter<Word> adapter;

    public TurboPlayController2() {
    }

    /**
     * Takes the grid, adapter and table from the caller; the views are looked up later, in setup.
     */
    public TurboPlayController2(Activity activity, Word[][] lessonGrid,
                                PotpourriTableAdapter<Word> adapter,
                                TableFixHeaders headers) {
        this.lessonGrid = lessonGrid;
        this.activity = activity;
        this.adapter = adapter;
        this.headers = headers;

        actionBar = new ActionBarHomeActivity();

        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Must run before play starts: it looks up every view that the playback and reset methods use,
     * and those fields stay null until it does.
     */
    public void setup() {

        labels = ActionBarHomeActivity.loadLanguageStrings();

        turboLayout = activity.findViewById(R.id.ll_turbo_play);

        playToggle = activity.findViewById(R.id.tbtn_play);
        shuffleButton = activity.findViewById(R.id.btn_shuffle);
        repeatButton = activity.findViewById(R.id.btn_repeat);

        turboPlayText = activity.findViewById(R.id.tv_turbo_play);
        shuffleText = activity.findViewById(R.id.tv_shuffle_txt);
        repeatText = activity.findViewById(R.id.tv_repeat_txt);
        timerText = activity.findViewById(R.id.spinner_timer);
        timesText = activity.findViewById(R.id.spinner_times);
        playText = activity.findViewById(R.id.tv_play);
        timerLabel = activity.findViewById(R.id.tv_timer);
        timesLabel = activity.findViewById(R.id.tv_no_of_times_txt);

        // Apply fonts and language
        actionBar.applyFontText(activity, turboPlayText, labels.get("lblTurboPlay"));
        actionBar.applyFontText(activity, playText, labels.get("lblPlay"));
        actionBar.applyFontText(activity, shuffleText, labels.get("lblShuffle"));
        actionBar.applyFontText(activity, repeatText, labels.get("lblTurboPlayRepeat"));

        actionBar.applyFontText(activity, timesLabel, labels.get("lblTurboPlayRepeatTime"));
        actionBar.applyFontText(activity, timerLabel, labels.get("lblTurboPlayDelaytime"));
        timerText.setText(Integer.toString(1));
        timesText.setText(Integer.toString(1));


        // One picker serves both values; timerMode and timesMode, set by the click listeners
        // before show, decide which one a selection changes.
        final NumberPickerDialog picker = new NumberPickerDialog(activity, 1);
        NumberOption o1, o2, o3, o4, o5;
        o1 = new NumberOption(1, "1");
        o2 = new NumberOption(2, "2");
        o3 = new NumberOption(3, "3");
        o4 = new NumberOption(4, "4");
        o5 = new NumberOption(5, "5");
        picker.addOption(o1);
        picker.addOption(o2);
        picker.addOption(o3);
        picker.addOption(o4);
        picker.addOption(o5);

        picker.setOnDismissListener(new NumberPickerDialog.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        picker.setOnItemSelectedListener(new NumberPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(NumberPickerDialog dialog, int position, int value) {
                System.out.println("on item click");
                dialog.getOption(position);
                // A selected value of 1 to 5 is shown as is and anything else falls back to 1; the
                // field is then parsed back from the text, so the field matches what the label
                // shows.
                if (timerMode) {
                    if (value == 1) {
                        timerText.setText(Integer.toString(1));
                    } else if (value == 2) {
                        timerText.setText(Integer.toString(2));
                    } else if (value == 3) {
                        timerText.setText(Integer.toString(3));
                    } else if (value == 4) {
                        timerText.setText(Integer.toString(4));
                    } else if (value == 5) {
                        timerText.setText(Integer.toString(5));
                    } else {
                        timerText.setText(Integer.toString(1));
                    }
                    timerDelay = Integer.parseInt((String) timerText.getText());

                } else if (timesMode) {
                    if (value == 1) {
                        timesText.setText(Integer.toString(1));
                    } else if (value == 2) {
                        timesText.setText(Integer.toString(2));
                    } else if (value == 3) {
                        timesText.setText(Integer.toString(3));
                    } else if (value == 4) {
                        timesText.setText(Integer.toString(4));
                    } else if (value == 5) {
                        timesText.setText(Integer.toString(5));
                    } else {
                        timesText.setText(Integer.toString(1));
                    }
                    repeatCount = Integer.parseInt((String) timesText.getText());
                }

            }
        });


        timesText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timesMode = true;
                timerMode = false;

                FirebaseEventTracker
                        .getInstance(activity)
                        .logEvent(
                                "Turbo delay time clicked");
                picker.show(v);
                System.out.println(repeatCount);
            }
        });

        timerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timesMode = false;
                timerMode = true;

                FirebaseEventTracker
                        .getInstance(activity)
                        .logEvent(
                                "Turbo repeat button clicked");
                picker.show(v);
                System.out.println(timerDelay);

            }
        });

        // Shuffle starts disabled, with its disabled background.
        shuffleButton
                .setBackgroundResource(R.drawable.btn_shuffle_disable);
        shuffleButton.setEnabled(false);

        playToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FirebaseEventTracker
                        .getInstance(activity)
                        .logEvent("Turbo Play button clicked");
                // Starting sets the adapter's audioBusy and turboPlaying flags, disables the other
                // views in the turbo layout, and begins at groupIndex, which is 1 after any reset.
                if (playToggle.isChecked()) {
                    turboRunning = true;
                    adapter.audioBusy = true;
                    adapter.turboPlaying = true;

                    AppHelper.disableViewsExcept(turboLayout, playToggle);

                    playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
                    playText.setText(labels.get("lblTurboPlayStop"));

                    playNextGroup();
                } else {
                    stop();
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker
                        .getInstance(activity)
                        .logEvent("Turbo repeat clicked");
                // repeatEnabled is read only when the last row finishes, so toggling it during
                // play changes whether that run wraps to row 1.
                if (repeatEnabled) {
                    repeatButton
                            .setBackgroundResource(R.drawable.btn_repeat_off);
                    repeatEnabled = false;
                } else {
                    repeatButton
                            .setBackgroundResource(R.drawable.btn_repeat_on);
                    repeatEnabled = true;
                }
            }
        });
    }

    /**
     * Starts the current group at groupIndex. Past the last row it wraps to row 1 when repeat is
     * on and the grid has word rows, otherwise it stops and resets. Each callback checks turboRunning first, so a pending
     * step does nothing once play has been stopped.
     */
    void playNextGroup() {
        if (!turboRunning)
            return;

        // Example: a 3 by 3 grid with repeatCount 2 and timerDelay 1 plays [1][0] twice, then
        // [1][1] and [1][2], each clip followed by a 1000 ms pause, then row 2 the same way; after
        // row 2 groupIndex becomes 3, equal to the length, so play wraps or stops.
        if (groupIndex < lessonGrid.length) {
            repeatIndex = 0;
            itemIndex = 0;
            playItem();

        } else {

            if (repeatEnabled && lessonGrid.length > 1) {
                // Only the indices are reset here. turboRunning stays true, so the recursive call
                // starts row 1 at once. A grid with one row or none has nothing to repeat, so it
                // stops and resets instead.
                groupIndex = 1;
                itemIndex = 0;
                playNextGroup();
            } else {
                resetTurboPlay();
            }
        }
    }

    void playItem() {

        if (!turboRunning)
            return;

        // Past the last column the row is done: groupIndex moves on and the next row starts
        // without a further pause, since the pause was already taken after the last clip.
        if (itemIndex < lessonGrid[0].length) {
            // Column 0 is handed to playItemRepeat, which plays it repeatCount times and then
            // comes back here with itemIndex 1.
            if (itemIndex == 0) {
                repeatIndex = 0;
                playItemRepeat();
            } else {

                int row = groupIndex;
                currentItem = lessonGrid[row][itemIndex];

                // Clips are read from extractionPath + "voice/", the folder PackageExtractTask
                // unpacks audio zips into; a missing file stops play and shows a toast.
                currentFile = new File(activity.getSharedPreferences(
                        "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                        .getString("extractionPath", "")
                        + "voice/" + currentItem.getAudioFileName());

                if (currentFile.exists()) {
                    Uri myUri = Uri.fromFile(currentFile);
                    // The previous clip's player is released before a new one is created, so only
                    // one player is held at a time.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    // MediaPlayer.create returns null when the clip cannot be prepared; play is
                    // then reset without a toast.
                    mediaPlayer = MediaPlayer.create(activity, myUri);
                    if (mediaPlayer == null) {
                        resetTurboPlay();
                        return;
                    }

                    mediaPlayer
                            .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what,
                                                       int extra) {
                                    mediaPlayer.release();
                                    resetTurboPlay();

                                    // Returning false tells MediaPlayer the error was not handled,
                                    // which makes it also call the completion listener.
                                    return false;
                                }
                            });
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // The next column is scheduled rather than played at once,
                                    // giving the timerDelay pause; playItem checks turboRunning
                                    // first, so the step ends quietly after a stop.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemIndex++;
                                            playItem();
                                        }
                                    }, timerDelay * 1000);
                                }
                            });

                    mediaPlayer.start();

                } else {
                    resetTurboPlay();
                    AppHelper.showStyledToast(activity,
                            AppHelper.audioNotFoundMessage);
                }
            }

        } else {
            groupIndex++;
            playNextGroup();
        }
    }

    void playItemRepeat() {

        if (!turboRunning)
            return;
        // Example: with repeatCount 3, repeatIndex goes 0, 1, 2 with one play each, and at 3
        // control passes to column 1.
        if (repeatIndex < repeatCount) {

            int row = groupIndex;
            currentItem = lessonGrid[row][itemIndex];

            currentFile = new File(activity.getSharedPreferences(
                    "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                    .getString("extractionPath", "")
                    + "voice/" + currentItem.getAudioFileName());

            if (currentFile.exists()) {
                Uri myUri = Uri.fromFile(currentFile);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = MediaPlayer.create(activity, myUri);
                if (mediaPlayer == null) {
                    resetTurboPlay();
                    return;
                }

                mediaPlayer
                        .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what,
                                                   int extra) {
                                mediaPlayer.release();
                                resetTurboPlay();
                                return false;
                            }
                        });
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Each repeat waits timerDelay seconds too, so repeatCount 2 with
                                // a 2-second delay spends 4 seconds of pauses on column 0 besides
                                // the clip time.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        repeatIndex++;
                                        playItemRepeat();
                                    }
                                }, timerDelay * 1000);
                            }
                        });

                mediaPlayer.start();

            } else {
                resetTurboPlay();
                // When the column 0 clip is missing, play stops and a toast says so.
                AppHelper.showStyledToast(activity,
                        AppHelper.audioNotFoundMessage);

            }

        } else {
            // Repeats are done; from column 1 on, each clip is played once by playItem.
            itemIndex++;
            playItem();
        }
    }

    /**
     * Cancels pending steps and releases any active player before resetting. resetTurboPlay
     * alone does not touch mediaPlayer.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetTurboPlay();
    }

    /**
     * Restores the idle state after a normal end, an error or a stop. It leaves pending handler
     * steps in place; they find turboRunning false and return without playing.
     */
    private void resetTurboPlay() {

        turboRunning = false;
        adapter.audioBusy = false;
        adapter.turboPlaying = false;

        AppHelper.enableViewsExcept(turboLayout, playToggle);

        playToggle.setBackgroundResource(R.drawable.btn_audio_play);
        if (labels.get("lblPlay") != null) {
            playText.setText(labels.get("lblPlay"));
        }
        playToggle.setChecked(false);

        // The indices go back to the first word row, so the next start begins at row 1, column 0.
        groupIndex = 1;
        itemIndex = 0;

    }

    private static int instanceCount = 0;

}
