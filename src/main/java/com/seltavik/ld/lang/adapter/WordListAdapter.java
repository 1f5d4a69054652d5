/*
 * Lists a lesson's words, each with its image, translation, phonetic text, a share button and an
 * audio button; the add and edit buttons are shrunk to zero size and hidden. All rows share one
 * MediaPlayer and the public isPlaying flag, so a second clip cannot start until the current one
 * completes or fails. Sharing sends a fixed store link through a chooser, but only while a network
 * is available.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word2;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter class for displaying words from each lesson
 *
 */
public class WordListAdapter extends BaseAdapter {

	private ArrayList<Word2> words;
	private Context context;
	private LayoutInflater inflater;
	private String source = "";
	private HashMap<String, String> labels;
	/**
	 * Overwritten by each getView call, so it only ever holds the image of the last row built.
	 */
	private Bitmap bitmap;
	/**
	 * A single player for all rows; any earlier instance is released before a new one is created.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Set to true when a clip is requested, and reset to false on completion or on any failure
	 * path.
	 */
	public boolean isPlaying = false;

	public WordListAdapter(ArrayList<Word2> words, Context context,
			String source, HashMap<String, String> labels) {
		this.words = words;
		this.context = context;
		this.source = source;
		this.labels = labels;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = inflater.inflate(R.layout.list_item_word, parent, false);
		final Word2 word = words.get(position);
		TextView wordName = (TextView) rowView.findViewById(R.id.tv_word);
		TextView translation = (TextView) rowView
				.findViewById(R.id.tv_rendring);
		TextView rendering = (TextView) rowView
				.findViewById(R.id.tv_phonetic);
		Button add = (Button) rowView.findViewById(R.id.btn_add);
		add.setWidth(0);
		add.setHeight(0);
		add.setVisibility(View.INVISIBLE);
		Button edit = (Button) rowView.findViewById(R.id.btn_edit);
		edit.setWidth(0);
		edit.setHeight(0);
		edit.setVisibility(View.INVISIBLE);
		Button share = (Button) rowView.findViewById(R.id.btn_share);
		final Button audio = (Button) rowView.findViewById(R.id.btn_audio);
		ImageView flag = (ImageView) rowView.findViewById(R.id.iv_flag);

		// Processing for image showing
        bitmap = BitmapFactory.decodeFile(word.getImagePath());
        flag.setImageBitmap(bitmap);
        flag.setVisibility(View.VISIBLE);

		wordName.setText(words.get(position).getWord());
		translation.setText(words.get(position).getTranslation());
		rendering.setText(words.get(position).getPhonetic());

		// Clicking on the share icon shares a link to the app
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a network, a labelled alert is shown instead of the share chooser.
				if(AppHelper.isNetworkAvailable(context)){
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				
				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Hey! Check out Learn Haitian Creole");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.ld.lang.haitian");

				context.startActivity(Intent.createChooser(sharingIntent, "Sharing Options"));
				
				}
				else{
					AppHelper.showMessageAlert(labels.get("msgInternetErrorAlert"), context);
				}
				}

		});
	audio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a clip is playing, another tap on any row only shows the
				// "msgStopAudioOfTurboPlay" toast.
				if(!isPlaying){
				String productName = word.getAudioFileName();
				try {
					// The flag and icon are set before the file is checked, which is why every
					// failure branch below resets them both.
					isPlaying = true;
					audio.setBackgroundResource(R.drawable.ic_audio);
					// Audio is read from the extraction path plus "voice/" and the word's clip name; the
					// stored path is expected to end with a separator.
					File audioFile = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE).getString("extractionPath","") + "voice/"
							+ productName);
					if (audioFile.exists()) {
						Uri uri = Uri.fromFile(audioFile);
						if (mediaPlayer != null) {
							mediaPlayer.release();
							mediaPlayer = null;
						}
						// MediaPlayer.create returns null when the file cannot be opened, so the
						// next call throws; the general catch then shows "msgAudioNotFound" and
						// resets the state.
						mediaPlayer = MediaPlayer.create(context, uri);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer player) {
								// Completion releases the player and restores the idle icon, so a
								// new tap can play again.
								mediaPlayer.release();
								isPlaying=false;
								audio.setBackgroundResource(R.drawable.ic_audio_disable);
							}

						});
						mediaPlayer.start();
					} else {
						// A missing file shows the shared not-found alert and restores the idle
						// state without creating a player.
						AppHelper.showMessageAlert(AppHelper.audioNotFoundMessage, context);
						isPlaying=false;
						audio.setBackgroundResource(R.drawable.ic_audio_disable);
					}
				} catch (IllegalArgumentException e) {
					// Each specific failure only resets the flag and icon and logs the error; only
					// the general catch below also shows a message.
					isPlaying=false;
					audio.setBackgroundResource(R.drawable.ic_audio_disable);
					e.printStackTrace();
				} catch (SecurityException e) {
					isPlaying=false;
					audio.setBackgroundResource(R.drawable.ic_audio_disable);
					e.printStackTrace();
				} catch (IllegalStateException e) {
					isPlaying=false;
					audio.setBackgroundResource(R.drawable.ic_audio_disable);
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					AppHelper.showStyledToast(context, labels.get("msgAudioNotFound"));
					isPlaying=false;
					audio.setBackgroundResource(R.drawable.ic_audio_disable);
				}
				} else{
					AppHelper.showStyledToast(context, labels.get("msgStopAudioOfTurboPlay"));
				}
			}
		});

		return rowView;
	}
}
