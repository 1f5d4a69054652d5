/*
 * Shows a scored word list where each item is one pipe-separated string. Indices 0 to 4 hold the
 * word, the audio file name, the image file name, a correctness flag and the translation. getView
 * splits the string, loads the image from the extracted voice folder or else from a remote URL,
 * picks a smiley from the flag, and wires up a sound button. The isPlaying flag and the single
 * MediaPlayer are shared by all rows, so only one clip plays at a time and taps are ignored until
 * it ends.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WordScoreAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private String voicePath;
	private Context context;
	private ActionBarHomeActivity homeActivity;
	private HashMap<String, String> labels;
	private String imageUrl;

	public WordScoreAdapter(Context context, ArrayList<String> items,
			HashMap<String, String> labels) {
		this.items = items;
		this.context = context;
		this.labels = labels;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = context.getSharedPreferences(
				"com.seltavik.ld.lang.german.myPref", 0);

		// Read once, at construction. Images use this stored value, while audio re-reads the
		// preference on every tap.
		voicePath = prefs.getString("extractionPath", "") + "voice/";

		homeActivity = new ActionBarHomeActivity();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string, so callers that need the item must index
		// items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isPlaying = false;
	private MediaPlayer mediaPlayer;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_image_score, null);
		}

		TextView correctWordText = (TextView) view
				.findViewById(R.id.correctword);
		correctWordText.setMovementMethod(new ScrollingMovementMethod());
		TextView correctWordTranstlationtext = (TextView) view
				.findViewById(R.id.correctwordTrans);
		correctWordTranstlationtext.setMovementMethod(new ScrollingMovementMethod());
		ImageView optionSelect = (ImageView) view.findViewById(R.id.iv_sound);
		ImageView smileyImage = (ImageView) view.findViewById(R.id.iv_smiley);

		final ImageView correctWordImage = (ImageView) view.findViewById(R.id.word_image);
		// split takes a regex, so the pipe is escaped. For example,
		// "apple|apple.mp3|apple.png|true|pomme" shows "apple", the translation "pomme" and the
		// right smiley. An item with fewer than five fields throws when parts[4] is read.
		final String[] parts = items.get(position).split("\\|");
		correctWordText.setText(parts[0]);
		correctWordTranstlationtext.setText(parts[4]);

		// The image name is first looked up in the voice folder. The remote copy, with spaces
		// encoded as %20, is requested only when that local file is missing.
		File file = new File(voicePath + parts[2]);
		this.imageUrl = "http://storage.googleapis.com/example_bucket/"+parts[2].replaceAll(" ", "%20");
		if(file.exists())
		com.squareup.picasso.Picasso.with(context).load(file)
				.into(correctWordImage);
		else
			com.squareup.picasso.Picasso.with(context).load(imageUrl)
			.into(correctWordImage);

		// "true" in any letter case shows the right smiley. Anything else, including an empty
		// field, shows the wrong one.
		if (parts[3].equalsIgnoreCase("true")) {
			smileyImage.setBackgroundResource(R.drawable.smiley_right);
		} else {
			smileyImage.setBackgroundResource(R.drawable.smiley_wrong);
		}

		optionSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Taps are ignored while any clip is playing.
				if (isPlaying == false) {
					String audFileName = parts[1];
					try {
						isPlaying = true;
						v.setBackgroundResource(R.drawable.game_answer_disable_audio);

						SharedPreferences prefs = context
								.getSharedPreferences(
										"com.seltavik.ld.lang.german.myPref",
										0);
						File file = new File(prefs.getString("extractionPath",
								"")
								+ "voice/" + audFileName);

						if (file.exists()){
							Uri uri = Uri.fromFile(file);
							// The previous player is released before a new one is created, so only
							// one player holds audio resources.
							if (mediaPlayer != null) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							// MediaPlayer.create returns null if the file can't be prepared. The
							// next call then throws, and the final catch turns that into the
							// audio-not-found alert.
							mediaPlayer = MediaPlayer.create(context, uri);
							mediaPlayer
									.setOnCompletionListener(new OnCompletionListener() {

										@Override
										public void onCompletion(MediaPlayer mp) {
											// On completion the player is released, the flag is
											// cleared and the tapped view gets the enabled audio
											// icon back.
											mediaPlayer.release();
											isPlaying = false;
											v.setBackgroundResource(R.drawable.game_answr_audio);
										}
									});
							mediaPlayer.start();
							
						} else {
							// A missing file shows the shared not-found message and clears the
							// flag. The icon stays in its disabled state.
							AppHelper.showMessageAlert(AppHelper.fileNotFoundMessage, context);
							isPlaying = false;
						}
					} catch (IllegalArgumentException e) {
						// Each failure path clears isPlaying so a later tap can try again, and
						// sets the disabled icon.
						isPlaying = false;
						v.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (SecurityException e) {
						isPlaying = false;
						v.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (IllegalStateException e) {
						isPlaying = false;
						v.setBackgroundResource(R.drawable.game_answer_disable_audio);
						e.printStackTrace();
					} catch (Exception e) {
						// Any other exception, such as one from a null player, also shows the
						// audio-not-found label.
						e.printStackTrace();
						String msg22 = labels
								.get("msgAudioNotFound");
						AppHelper.showMessageAlert(msg22, context);
						isPlaying = false;
						v.setBackgroundResource(R.drawable.game_answer_disable_audio);
					}

				}
			}
		});

		return view;
	}
}
