/*
 * Holds the references needed to end a turbo play session on a PotpourriTableAdapter table and
 * return its controls to idle. stop releases any MediaPlayer the holder keeps, then resetState
 * clears the adapter's audioBusy and turboPlaying flags, re-enables the turbo play views, restores
 * the play toggle and rewinds repeatCount and position.
 */
package com.seltavik.ld.lang.utils;

import android.media.MediaPlayer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seltavik.ld.lang.adapter.PotpourriTableAdapter;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.HashMap;

public class TurboPlayStateHolder {

    /**
     * Set back to 1 by resetState.
     */
    private int repeatCount;
    private int position;
    private boolean playing;

    private LinearLayout turboPlayLayout;
    private ToggleButton playToggle;
    private TextView playText;

    private HashMap<String, String> labels;

    private MediaPlayer mediaPlayer;
    private static int lockedCount;
  private PotpourriTableAdapter<Word> adapter;

    /** Takes the table's adapter, the labels and the turbo play views that stop() resets. */
    public TurboPlayStateHolder(PotpourriTableAdapter<Word> adapter, HashMap<String, String> labels,
                                LinearLayout turboPlayLayout, ToggleButton playToggle, TextView playText) {
        this.adapter = adapter;
        this.labels = labels;
        this.turboPlayLayout = turboPlayLayout;
        this.playToggle = playToggle;
        this.playText = playText;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetState();
    }
    private void resetState(){
        playing = false;
        adapter.audioBusy = false;
        adapter.turboPlaying = false;
        AppHelper.enableViewsExcept(turboPlayLayout, playToggle);
        playToggle.setBackgroundResource(R.drawable.btn_audio_play);

        // The play label is written only when the map has an "lblPlay" entry; otherwise the old
        // text stays.
        if(labels.get("lblPlay") !=null){
            playText.setText(labels.get("lblPlay")); }
        playToggle.setChecked(false);
        repeatCount = 1;
        position = 0;
    }

}
