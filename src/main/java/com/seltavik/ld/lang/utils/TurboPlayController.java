/*
 * Runs a hands-free "turbo play" pass over a word list shown in a RecyclerView. It walks the items
 * in order, plays each one's audio from the extracted voice folder, replays it a chosen number of
 * times after a chosen delay, and highlights and scrolls to the row being played. setupViews must
 * be called after construction and before any playback, because it binds the views, the number
 * picker and the button listeners that start the sequence. Control goes from the play toggle into
 * playNextTrack, then through MediaPlayer completion callbacks and Handler posts into
 * repeatCurrentTrack, which advances position and calls playNextTrack again until the list ends.
 * The fields position, repeatIteration and playing carry the sequence between callbacks, and stop
 * and resetPlayback return them to their starting values.
 */
package com.seltavik.ld.lang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.seltavik.ld.popup.NumberOption;
import com.seltavik.ld.popup.NumberPickerDialog;
import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.adapter.WordsFavouriteAdapter;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TurboPlayController {
    /**
     * Public, unlike the other views; bound in setupViews and null until then.
     */
    public Button shuffleButton;
    public Button repeatButton;
    private LinearLayout turboPlayLayout;
    private ToggleButton playToggle;
    private TextView turboPlayText;
    private TextView playText;
    private TextView shuffleText;
    private TextView repeatText;
    private TextView repeatTimesText;
    private TextView delayText;
    private TextView timesText;
    private TextView timerText;

    /**
     * A controller built this way has no activity, list, adapter or preferences, so setupViews and
     * playback cannot run on it.
     */
    public TurboPlayController() {

    }

    /**
     * b becomes skipLocked: when true every item is played, when false items whose access level is
     * not 1 are stepped over. The touch listener and the preferences editor are created once here
     * and reused for every session.
     */
    public TurboPlayController(Activity activity, ArrayList<Word> items, RecyclerView recyclerView, WordsFavouriteAdapter adapter, boolean b, AppBarLayout appBarLayout) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.appBarLayout = appBarLayout;
        skipLocked = b;
        // These preferences supply "extractionPath", the folder prefix under which the voice files
        // are looked up.
        prefs = activity.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // A single instance, so the object added to the RecyclerView on play is the same one
        // removed on stop.
        touchListener = new EmptyTouchListener();
        prefsEditor = prefs.edit();
    }

    private ArrayList<Word> items;
    private Activity activity;
    private RecyclerView recyclerView;
    private WordsFavouriteAdapter adapter;
    private AppBarLayout appBarLayout;
    private RecyclerView.OnItemTouchListener touchListener;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private boolean skipLocked;
    /**
     * Filled in setupViews from ActionBarHomeActivity.loadLanguageStrings and used for every label
     * and toast, so any method that reads it needs setupViews to have run first.
     */
    private HashMap<String, String> labels;

    /**
     * Together with timerSelected, marks which field the shared picker is editing; a click on a
     * field sets its own flag true and the other false before the picker opens.
     */
    private boolean delayTimeSelected = false;
    private boolean timerSelected = false;

    /**
     * Number of extra plays after the first play of each track (see repeatCurrentTrack); set from
     * the picker to a value from 1 to 5.
     */
    private   int repeatCount = 1;
    /**
     * Pause in seconds between the first play of a track and its repeats; multiplied by 1000 for
     * postDelayed.
     */
    private  int delaySeconds = 1;
    /**
     * Static, so its value is shared by all controllers; written only when a pass reaches the end
     * of the list with skipLocked off.
     */
    private static int lockedCount;

    /**
     * Index into items of the current track; resetPlayback sets it back to 0.
     */
    private int position = 0;
    /**
     * Counts finished repeats of the current track against repeatCount.
     */
    private int repeatIteration = 0;
    private boolean repeatEnabled = false;
    /**
     * Checked at the start of playNextTrack and repeatCurrentTrack, so clearing it ends the chain
     * at the next callback.
     */
    private boolean playing = false;
    /**
     * Kept so repeatCurrentTrack can rebuild the file path without reading items again.
     */
    private String currentFileName = "";
    private File audioFile;
    private MediaPlayer mediaPlayer= null;
    /**
     * Bound to the main looper, so delayed steps run on the UI thread, where the views are
     * changed; stop clears all of them at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The scroll listener for the current track; replaced on each track and removed by
     * resetPlayback.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Binds the turbo play views by id, sets their localized texts and installs every listener; it
     * must run once before the play toggle can start anything.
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

        // Tapping a label only shows its text as a toast.
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showStyledToast(activity, labels.get("lblPlay"));
            }
        });
        shuffleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showStyledToast(activity, labels.get("lblShuffle"));
            }
        });
        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showStyledToast(activity, labels.get("lblTurboPlayRepeat"));
            }
        });
        repeatTimesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showStyledToast(activity, labels.get("lblTurboPlayRepeatTime"));
            }
        });
        delayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.showStyledToast(activity, labels.get("lblTurboPlayDelaytime"));
            }
        });
          // Initial state is repeat off, a delay of 1 s and 1 repeat, which matches the field
          // defaults.
          repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);

          timerText.setText(Integer.toString(1));
          timesText.setText(Integer.toString(1));

        // One picker offering 1 to 5 serves both fields; the flags set by the field clicks decide
        // which value it writes.
        final NumberPickerDialog picker = new NumberPickerDialog(activity, 1);

        NumberOption one = new NumberOption(1, "1");
        NumberOption two = new NumberOption(2, "2");
        NumberOption three = new NumberOption(3, "3");
        NumberOption four = new NumberOption(4, "4");
        NumberOption five = new NumberOption(5, "5");

        picker.addOption(one);
        picker.addOption(two);
        picker.addOption(three);
        picker.addOption(four);
        picker.addOption(five);

        picker.setOnDismissListener(new NumberPickerDialog.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // The same picker serves both the delay field and the repeat-times field
        picker.setOnItemSelectedListener(new NumberPickerDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(NumberPickerDialog d, int i, int pos) {
                System.out.println("on item click");
                d.getOption(i);
                // pos chooses the text: 1 to 5 show themselves and any other value falls back to
                // 1. The shown text is then parsed back into delaySeconds, so the label and the
                // field agree. Example: pos 3 shows "3" and sets delaySeconds to 3, which gives a
                // 3000 ms pause.
                if (timerSelected){
                if (pos == 1) {
                    timerText.setText(Integer.toString(1));
                } else if (pos == 2) {
                    timerText.setText(Integer.toString(2));
                } else if (pos == 3) {
                    timerText.setText(Integer.toString(3));
                } else if (pos == 4) {
                    timerText.setText(Integer.toString(4));
                } else if (pos == 5) {
                    timerText.setText(Integer.toString(5));
                } else {
                    timerText.setText(Integer.toString(1));
                }
                    delaySeconds = Integer.parseInt((String) timerText.getText());
            }
            else if (delayTimeSelected){
                    // Reached when the times field opened the picker; uses the same mapping and
                    // stores the result in repeatCount.
                    if (pos == 1) {
                        timesText.setText(Integer.toString(1));
                    } else if (pos == 2) {
                        timesText.setText(Integer.toString(2));
                    } else if (pos == 3) {
                        timesText.setText(Integer.toString(3));
                    } else if (pos == 4) {
                        timesText.setText(Integer.toString(4));
                    } else if (pos == 5) {
                        timesText.setText(Integer.toString(5));
                    } else {
                        timesText.setText(Integer.toString(1));
                    }
                repeatCount = Integer.parseInt((String) timesText.getText());
            }

            }});
          playToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo Play button clicked");

                // Checked means start. The flags tell the adapter and AppHelper that playback is
                // running, every control except the toggle is disabled, list touches are swallowed
                // and the app bar collapses before the first track.
                if (playToggle.isChecked()) {
                    playing = true;
                    adapter.isAudioPlaying = true;
                    AppHelper.turboPlayActive = true;
                    AppHelper.disableViewsExcept(turboPlayLayout, playToggle);
                    playToggle.setBackgroundResource(R.drawable.btn_audio_stop);
                    playText.setText(labels.get("lblTurboPlayStop"));
                    recyclerView.addOnItemTouchListener(touchListener);
                    if ( appBarLayout != null ) {
                        appBarLayout.setExpanded(false);
                    }
                    // position is 0 here because it starts at 0 and resetPlayback leaves it there,
                    // so each session begins at the first item.
                    playNextTrack();
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    // Unchecked means stop: touch blocking is lifted, and stop releases the player
                    // and cancels pending posts.
                    recyclerView.removeOnItemTouchListener(touchListener);
                    AppHelper.turboPlayActive = false;
                    stop();
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo shuffle clicked");
                shuffleButton.setBackgroundResource(R.drawable.btn_shuffle_on);
                // Shuffles the list given to the constructor in place and then reloads the
                // adapter; since position is an index into this list, the new order decides which
                // item plays next.
                Collections.shuffle(items);
                adapter.reload();

                Toast.makeText(activity, labels.get("msgOnShuffle"), Toast.LENGTH_SHORT).show();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo repeat clicked");
                // Flips the looping mode that playNextTrack reads when a pass reaches the end of
                // items.
                if (repeatEnabled) {
                    repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);
                    repeatEnabled = false;
                } else {
                    repeatButton.setBackgroundResource(R.drawable.btn_repeat_on);
                    repeatEnabled = true;
                }
            }
        });
        // Makes the delay field the picker's target before showing it.
        timerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayTimeSelected = false;
                timerSelected = true;
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo repeat button clicked");
                picker.show(v);
                System.out.println(delaySeconds);
            }
        });
        // Makes the times field the picker's target, through the delayTimeSelected flag, before
        // showing it.
        timesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayTimeSelected = true;
                timerSelected = false;
                FirebaseEventTracker.getInstance(activity).logEvent("Turbo delay time clicked");
               picker.show(v);
                System.out.println(repeatCount);
            }
        });
    }


  // Swallows all touches on the list while turbo play is running
  private class EmptyTouchListener  implements  RecyclerView.OnItemTouchListener {


        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }

        /**
         * Returning true claims every gesture, so the RecyclerView hands it to onTouchEvent, which
         * does nothing with it.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

        }
    }

    /**
     * Starts the track at position. Items excluded by skipLocked are passed over with position++
     * and a recursive call, and the first allowed item is played. At the end of items, the pass
     * loops back to 0 when repeat is on and otherwise resets. When playing is false, it only
     * removes the touch blocker.
     */
    void playNextTrack() {

        if (playing) {
            if (position < items.size()) {
                // With skipLocked off, only items whose access level is 1 are played; the rest go
                // to the else branch below and are stepped over.
                if (skipLocked || items.get(position).getAccessLevel() == 1) {

                    System.out.println("is repeat value:- " + repeatEnabled);
                    int span = getLastVisibleIndex() - getFirstVisibleIndex();
                    recyclerView.smoothScrollToPosition(position + span / 2);
                    System.out.println("Position " + span / 2);
                    // Each new track starts its repeat count from zero.
                    repeatIteration = 0;
                    currentFileName = items.get(position).getAudioFileName();
                    // The path is extractionPath, then "voice/", then the file name, joined with
                    // no separator added between them.
                    audioFile = new File(prefs.getString("extractionPath", "") + "voice/" + items.get(position).getAudioFileName());


                    if (audioFile.exists()) {
                        // getChildAt counts only attached rows, so the adapter position is shifted
                        // by the first visible index: position 7 with first visible 5 gives child
                        // 2. A null child means the row is off screen, and it is left without a
                        // highlight.
                        if(recyclerView.getChildAt(position - getFirstVisibleIndex()) != null){
                            recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.grey);
                        }

                        // The previous track's listener is removed before the new one is added, so
                        // only one stays attached.
                        recyclerView.removeOnScrollListener(scrollListener);
                        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // Once a scroll changes state, rows may have been rebound, so the
                                // current row is greyed again; this is skipped at position 0 while
                                // repeat is off.
                                if(repeatEnabled || position != 0){
                                    if(recyclerView.getChildAt(position - getFirstVisibleIndex()) != null) {
                                        recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.grey);
                                    }
                                }
                            }

                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                            }
                        });

                        Uri uri = Uri.fromFile(audioFile);
                        // Releases the previous player before creating the next one, so only one
                        // player holds audio resources.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }



                        mediaPlayer = MediaPlayer.create(activity, uri);
                        System.out.println("mediaplayer : " + mediaPlayer);
                        // MediaPlayer.create returns null when the file cannot be prepared; the
                        // session is reset and an alert is shown instead of going on.
                        if (mediaPlayer == null) {
                            resetPlayback();
                            AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, activity);
                            return;
                        }
                        // On a playback error, the player is released and the whole session is
                        // reset.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                mediaPlayer.release();
                                resetPlayback();
                                return false;
                            }
                        });
                        // After the first play, waits delaySeconds and then hands over to
                        // repeatCurrentTrack; with delaySeconds 2 the wait is 2000 ms.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {

                                handler.postDelayed(new
                                        Runnable() {

                                            @Override
                                            public void run() {
                                                repeatCurrentTrack();
                                            }

                                        }, delaySeconds * 1000);
                            }
                        });
                        mediaPlayer.start();
                    } else {
                        resetPlayback();
                        AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, activity);

                    }

                } else {
                    // Item not allowed: step past it and try the next one.
                    position++;
                    playNextTrack();
                }
            } else {
                // With skipLocked off, counts the items with access level 0. When every item is of
                // that kind, none can pass the access test above, so repeat is switched off and a
                // toast is shown; this keeps the branch below from cycling through the list again.
                if (!skipLocked) {
                    lockedCount = 0;
                    for (int index = 0; index < items.size(); index++) {
                        if (items.get(index).getAccessLevel() == 0) {
                            lockedCount++;
                        }
                    }
                    if (lockedCount == items.size()) {
                        position = 0;
                        repeatEnabled = false;
                        repeatButton.setBackgroundResource(R.drawable.btn_repeat_off);
                        Toast.makeText(activity, labels.get("lblLockedContent") + " : " + labels.get("msgAudioNotFound"), Toast.LENGTH_LONG).show();
                    }
                }

                // With repeat on, the pass restarts from the first item; otherwise the session
                // ends.
                if (repeatEnabled) {
                    position = 0;
                    playNextTrack();
                } else {
                    resetPlayback();
                    AppHelper.turboPlayActive = false;

                }
                // After a reset, position is 0, so this scrolls back to the top.
                recyclerView.smoothScrollToPosition(position);
            }
        } else {
            // A chain that reaches this point after stop or reset only drops the touch blocker.
            recyclerView.removeOnItemTouchListener(touchListener);
        }
    }

    /**
     * Position of the first row shown by the list's layout manager; the cast requires the
     * RecyclerView to use a GridLayoutManager.
     */
    int getFirstVisibleIndex() {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        return firstVisiblePosition;
    }

    int getLastVisibleIndex() {

        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        return firstVisiblePosition;
    }


    /**
     * Replays currentFileName while repeatIteration is below repeatCount. Each completion
     * increments the count and calls back here with no delay; once the limit is reached, the row's
     * highlight is cleared and the next item starts. Counting the first play in playNextTrack, a
     * track is heard repeatCount + 1 times: with repeatCount 2 it plays once, waits delaySeconds,
     * then plays twice more.
     */
    void repeatCurrentTrack() {
        if (playing) {
            if (repeatIteration < repeatCount) {
                audioFile = new File(prefs.getString("extractionPath", "") + "voice/" + currentFileName);

                if (audioFile.exists()) {
                    Uri uri = Uri.fromFile(audioFile);

                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    mediaPlayer = MediaPlayer.create(activity, uri);
                    System.out.println("mediaplayer : " + mediaPlayer);
                    // create returned null: the session ends with the audio-not-found alert.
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
                        public void onCompletion(MediaPlayer mp) {
                            repeatIteration++;

                            repeatCurrentTrack();
                        }


                    });

                    mediaPlayer.start();

                } else {
                    // A file that is missing during the repeats ends the session with the
                    // file-not-found alert.
                    resetPlayback();
                    AppHelper.showMessageAlert(AppHelper.fileNotFoundMessage, activity);

                }
            } else {
                // Repeats are done, so the row goes from grey back to a plain background before
                // position moves on.
                if(recyclerView.getChildAt(position - getFirstVisibleIndex()) != null){
                    recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.shadow_end);
                    if (position % 2 == 1) {
                        recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.white);
                    }
                    else{
                        recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.white);

                    }
                }

                position++;
                playNextTrack();
            }
        }
    }


    /**
     * Cancels every pending delayed step first so no queued step runs after stopping, then
     * releases the player, resets state and clears AppHelper.turboPlayActive.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetPlayback();
        AppHelper.turboPlayActive = false;
    }

    /**
     * Returns everything to idle. It clears the highlight, clears playing so any late callback
     * stops, lifts touch blocking, re-enables the views, restores the play toggle and rewinds the
     * counters. It reads position before setting it to 0, so the highlight is cleared on the row
     * that was actually playing.
     */
    private void resetPlayback() {
        if(recyclerView.getChildAt(position - getFirstVisibleIndex()) != null){
            recyclerView.getChildAt(position - getFirstVisibleIndex()).setBackgroundResource(R.color.shadow_end);
        }
        playing = false;
        adapter.isAudioPlaying = false;
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.removeOnScrollListener(scrollListener);
        AppHelper.enableViewsExcept(turboPlayLayout, playToggle);
        AppHelper.enableViews(recyclerView);
        playToggle.setBackgroundResource(R.drawable.btn_audio_play);
        playText.setText(labels.get("lblPlay"));
        playToggle.setChecked(false);
        position = 0;
        repeatIteration = 0;
    }
}
