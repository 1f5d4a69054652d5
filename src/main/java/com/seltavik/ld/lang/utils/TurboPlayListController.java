/*
 * Plays the audio for the words in a ListView one after another, repeating each one and pausing
 * between plays, with play, shuffle and repeat controls. setupViews must run after construction to
 * bind the views and listeners. Pressing play first plays the file for startIndex; after one
 * second, playNextItem starts at position 0 and hands each item to playRepeat, whose completion
 * callbacks advance position and call playNextItem again. Audio paths are built from the
 * extraction folder in preferences plus a name looked up in LanguageDatabase. The fields position,
 * repeatIteration and playing carry the sequence, and resetPlayback restores them.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seltavik.ld.lang.adapter.WordListAdapter;
import com.seltavik.ld.lang.model.Word2;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class TurboPlayListController {
    private LinearLayout turboPlayLayout;
    private ToggleButton playToggle;
    private Button shuffleButton;
    private Button repeatButton;
    private TextView turboPlayText;
    private TextView playText;
    private TextView shuffleText;
    private TextView repeatText;
    private TextView repeatTimesText;
    private TextView delayText;
    private  TextView timesText;
    private  TextView timerText;
    /**
     * The list that shuffle reorders in place and that playback walks by position.
     */
    private ArrayList<Word2>  items ;
    private Activity activity;
    private ListView listView;
    private WordListAdapter adapter;
    private HashMap<String, String> labels;

    /**
     * Value passed to LanguageDatabase to find the file played first when play is pressed, before
     * the list pass begins.
     */
    private int startIndex;
    /**
     * Number of plays per item in playRepeat; it stays 1 in this class, so each item is heard
     * once.
     */
    private int repeatLimit = 1;
    /**
     * Pause after each play, in units of 500 ms: 1 gives 500 ms.
     */
    private int delayMultiplier = 1;


    private int position = 0;
    private int repeatIteration = 0;
    private boolean repeatEnabled = false;
    private boolean playing = false;
    /**
     * Item whose id is used to look up its file on every repeat.
     */
    private Word2 currentItem;
    private File audioFile;
    private MediaPlayer mediaPlayer;
    /**
     * Main-looper handler for the delayed steps; stop clears every pending one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Leaves every reference null, so setupViews and playback cannot run on an instance built this
     * way.
     */
    public TurboPlayListController() {

    }

    /**
     * Only stores references; nothing is bound until setupViews runs.
     */
    public TurboPlayListController(Activity activity, ArrayList<Word2> items,  ListView listView, WordListAdapter adapter, int startIndex) {
        this.items = items;
        this.activity = activity;
        this.listView = listView;
        this.adapter = adapter;
        this.startIndex = startIndex;
    }

    /**
     * Binds the views by id, sets their localized texts and installs the play, shuffle and repeat
     * listeners.
     */
    public void setupViews() {
        labels = ActionBarHomeActivity.loadLanguageStrings();
        turboPlayLayout = (LinearLayout) activity.findViewById(R.id.ll_turbo_play);
        playToggle = (ToggleButton) activity.findViewById(R.id.tbtn_play);
        shuffleButton = (Button) activity.findViewById(R.id.btn_shuffle);
        repeatButton = (Button) activity.findViewById(R.id.btn_repeat);
        turboPlayText = (TextView) activity.findViewById(R.id.tv_turbo_play);
        timerText = (TextView) activity.findViewById(R.id.spinner_timer);
        timesText = (TextView) activity.findViewById(R.id.spinner_times);

        playText = (TextView) activity.findViewById(R.id.tv_play);
        shuffleText = (TextView) activity.findViewById(R.id.tv_shuffle_txt);
        repeatText = (TextView) activity.findViewById(R.id.tv_repeat_txt);
        delayText = (TextView) activity.findViewById(R.id.tv_timer);
        repeatTimesText = (TextView) activity.findViewById(R.id.tv_no_of_times_txt);
        turboPlayText.setText(labels.get("lblTurboPlay"));
        playText.setText(labels.get("lblPlay"));
        shuffleText.setText(labels.get("lblShuffle"));
        repeatText.setText(labels.get("lblTurboPlayRepeat"));
        repeatTimesText.setText(labels.get("lblTurboPlayRepeatTime"));
        delayText.setText(labels.get("lblTurboPlayDelaytime"));
        new ArrayAdapter<String>(activity,
                R.layout.item_spinner, Arrays.asList(activity.getResources().getStringArray(R.array.array_delay_time)));

        new ArrayAdapter<String>(activity,
                R.layout.item_spinner, Arrays.asList(activity.getResources().getStringArray(R.array.array_repeat_times)));
        playToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo Play button clicked");
                // Checked starts a session: it flags the adapter, disables the other controls and
                // switches the toggle to its stop look.
                if (playToggle.isChecked()) {
                    playing = true;
                    adapter.isPlaying =true;
                    AppHelper.disableViewsExcept(turboPlayLayout, playToggle);
                    playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
                    playText.setText(labels.get("lblTurboPlayStop"));

                    if (playing) {
                        // The path is extractionPath, then "voice/", then the pair value for
                        // startIndex, joined with no separator added.
                        audioFile = new File(activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + LanguageDatabase.getInstance(activity).getPairValue(startIndex));

                        if (audioFile.exists()) {

                            Uri uri = Uri.fromFile(audioFile);
                            // Frees any earlier player before creating a new one.
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(activity, uri);
                            // A null from create means the file could not be prepared; the session
                            // ends with an alert.
                            if (mediaPlayer == null) {
                                resetPlayback();
                                AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, activity);
                                return;
                            }
                            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mp, int what, int extra) {
                                    mediaPlayer.release();
                                    resetPlayback();
                                    return false;
                                }
                            });
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    // After the opening file comes a fixed 1000 ms pause, then the
                                    // list pass starts at position, which is 0 at this point.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            playNextItem();
                                        }
                                    }, 1000);
                                }
                            });
                            mediaPlayer.start();

                        } else {
                            resetPlayback();
                            AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, activity);
                        }
                    }

                } else {
                    // Unchecked ends the session through stop.
                    stop();
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo shuffle clicked");
                shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
                // Shuffles in place, then calls notifyDataSetChanged so the ListView redraws in
                // the new order; the button shows its "on" image only while this handler runs.
                Collections.shuffle(items);
                adapter.notifyDataSetChanged();

                Toast.makeText(activity, labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
                shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_off);

            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo repeat clicked");
                // Flips the looping mode that playNextItem reads when it runs past the last item.
                if (repeatEnabled) {
                    repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);
                    repeatEnabled = false;
                } else {
                    repeatButton.setBackgroundResource(R.drawable.btn_repeat_on);
                    repeatEnabled = true;
                }
            }
        });

    }




    /**
     * Plays items[position], or starts over at 0 when the end is reached and repeat is on;
     * otherwise it stops. An empty list has nothing to repeat, so it stops too.
     */
    void playNextItem() {
        if (playing) {
            if (position < items.size()) {
                // Scrolls so the current row sits near the middle of the visible range, offset by
                // half the number of visible rows: with rows 10 to 16 visible and position 20, it
                // scrolls toward 23.
                int span = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                listView.smoothScrollToPosition(position + span / 2);
                // getChildAt indexes only visible rows, so position is shifted by the first
                // visible position; a null result means the row is not on screen.
                if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                    listView.getChildAt(position - listView.getFirstVisiblePosition()).setBackgroundResource(R.color.grey);
                }

                // The new item starts with a fresh repeat count, and playRepeat then plays it.
                repeatIteration = 0;
                currentItem = items.get(position);

                playRepeat();
            } else {
                if (repeatEnabled && items.size() > 0) {
                    position = 0;
                    playNextItem();
                } else {
                    resetPlayback();
                }
            }
        }
    }

    /**
     * Plays currentItem while repeatIteration is below repeatLimit. After each play it waits
     * delayMultiplier × 500 ms, counts the play and calls itself again. Once the limit is reached,
     * it clears the row highlight, advances position and returns to playNextItem. With the
     * starting values, each item plays once and is followed by a 500 ms pause.
     */
    void playRepeat() {
        if (playing) {
            if (repeatIteration < repeatLimit) {
                // The file name is looked up again by the item's id on every play.
                audioFile = new File(activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath", "") + "voice/" + LanguageDatabase.getInstance(activity).getPairValue(currentItem.getId()));

                if (audioFile.exists()) {
                    Uri uri = Uri.fromFile(audioFile);

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(activity, uri);
                    // create returned null: the session ends with the file-not-found alert.
                    if (mediaPlayer == null) {
                        resetPlayback();
                        AppHelper.showMessageAlert(AppHelper.fileNotFoundMessage, activity);
                        return;
                    }
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mediaPlayer.release();
                            resetPlayback();
                            return false;
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    repeatIteration++;
                                    playRepeat();
                                }
                            }, delayMultiplier * 500);
                        }
                    });

                    mediaPlayer.start();

                } else {
                    resetPlayback();
                    AppHelper.showMessageAlert(AppHelper.fileNotFoundMessage, activity);

                }
            } else {
                // This item is finished: its row background goes back to shadow_end before the
                // next item starts.
                if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
                    listView.getChildAt(position - listView.getFirstVisiblePosition()).setBackgroundResource(R.color.shadow_end);
                }

                position++;
                playNextItem();
            }
        }
    }


    /**
     * Cancels every queued delayed step, releases the player and resets to idle.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetPlayback();
    }

    /**
     * Clears the highlight on the row at position before setting position to 0, and clears playing
     * so any callback that still arrives does nothing. It also re-enables the controls and the
     * list.
     */
    private void resetPlayback() {
        if (listView.getChildAt(position - listView.getFirstVisiblePosition()) != null) {
            listView.getChildAt(position - listView.getFirstVisiblePosition()).setBackgroundResource(R.color.shadow_end);
        }

        playing = false;
        adapter.isPlaying = false;
        AppHelper.enableViewsExcept(turboPlayLayout, playToggle);
        AppHelper.enableViews(listView);
        playToggle.setBackgroundResource(R.drawable.btn_audio_play);
        playText.setText(labels.get("lblPlay"));
        playToggle.setChecked(false);
        position = 0;
        repeatIteration = 0;
    }
}
