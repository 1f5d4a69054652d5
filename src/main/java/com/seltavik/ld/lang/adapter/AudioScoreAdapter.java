/*
 * Shows scored answers, one pipe-separated string per row: the word, its voice file name and a
 * correctness flag. Each row gets a happy or sad smiley and a speaker icon that plays the file
 * from the "voice/" folder under the stored extractionPath. One MediaPlayer and the public playing
 * flag are shared by every row, so a tap is ignored while any clip plays. Each failure path clears
 * the flag so the next tap can try again.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioScoreAdapter extends BaseAdapter {
	private ArrayList<String> rows;
	private Context context;
	private LayoutInflater inflater;
	private MediaPlayer mediaPlayer;
	private HashMap<String, String> labels;
	/**
	 * This adapter-wide flag, not a per-row one, blocks new playback until the current clip
	 * completes or fails.
	 */
	public boolean playing = false;

	public AudioScoreAdapter(Context c, ArrayList<String> rows,
			HashMap<String, String> labels) {
		this.rows = rows;
		context = c;
		this.labels = labels;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return rows.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View audioListView = inflater.inflate(
				R.layout.list_item_audio_score, parent, false);

		final TextView correctWord = (TextView) audioListView
				.findViewById(R.id.correctword);
		correctWord.setMovementMethod(new ScrollingMovementMethod());

		final ImageView imageViewAudio = (ImageView) audioListView
				.findViewById(R.id.iv_sound);

		ImageView imageViewCorrect = (ImageView) audioListView
				.findViewById(R.id.iv_smiley);

		// row format: word|audio file|correct flag
		final String[] parts = rows.get(position).split("\\|");

		// Example: "hola|hola.mp3|true" shows "hola" with smiley_right and plays voice/hola.mp3.
		// Each row needs at least three fields, because parts[2] is read without a length check.
		correctWord.setText(parts[0]);

		if (parts[2].equalsIgnoreCase("true")) {
			imageViewCorrect
					.setBackgroundResource(R.drawable.smiley_right);
		} else {
			imageViewCorrect
					.setBackgroundResource(R.drawable.smiley_wrong);
		}

		imageViewAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!playing) {
					final String audioText = parts[1];
					try {

						playing = true;
						arg0.setBackgroundResource(R.drawable.game_answer_disable_audio);
						// The path is plain concatenation, so extractionPath has to end with a
						// separator for "voice/" to land inside it.
						File audioFile = new File(
								context.getSharedPreferences(
										"com.seltavik.ld.lang.german.myPref",
										0).getString("extractionPath", "")
										+ "voice/" + audioText);
						if (audioFile.exists()) {
							Uri audioFileUri = Uri.fromFile(audioFile);
							// The previous player is released before a new one is created, so only
							// one is held at a time.
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							// MediaPlayer.create returns null when it cannot prepare the file. The
							// call on the next line then throws, and the generic catch shows
							// msgAudioNotFound.
							mediaPlayer = MediaPlayer.create(context,
									audioFileUri);

							mediaPlayer
									.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

										@Override
										public void onCompletion(
												MediaPlayer mp) {

											// When playback ends, the player is freed, the flag
											// cleared and the speaker icon restored.
											mediaPlayer.release();
											playing = false;
											arg0.setBackgroundResource(R.drawable.game_answr_audio);

										}

									});

							mediaPlayer.start();
						} else {
							AppHelper.showStyledToast(context,
									AppHelper.audioNotFoundMessage);
						    playing = false;
						}

					} catch (IllegalArgumentException e) {
						playing = false;
						arg0.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (SecurityException e) {
						playing = false;
						arg0.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						playing = false;
						arg0.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (Exception e) {
					    e.printStackTrace();
					    
					    AppHelper.showMessageAlert(labels.get("msgAudioNotFound"), context);
					    
					
						playing = false;
						arg0.setBackgroundResource(R.drawable.game_answer_disable_audio);

					}
				}

			}
		});

		return (audioListView);

	}

}
