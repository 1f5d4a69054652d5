/*
 * Feeds a table with a fixed header row and header column, where each cell shows a Word: the
 * corner a label, the header row the word's name, and the other cells its translation and phonetic
 * text with an audio button. Coordinates arrive with -1 for the headers and map onto a cells array
 * that keeps the headers at index 0. Tapping an audio button plays the word's voice file through
 * one shared MediaPlayer, guarded by the audioBusy and turboPlaying flags, and starts a language
 * download when the file is absent. Tapping a cell shows its details in an alert built from the
 * labels map.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.io.File;
import java.util.HashMap;

/**
 * Although generic, every cell is cast to Word in getView, so cells must hold Word objects.
 */
public class PotpourriTableAdapter<T> extends BaseTableAdapter {
	 
    /**
     * Row 0 and column 0 hold the header row and header column; data starts at [1][1].
     */
    private T[][] cells;
    /**
     * Public and shared by every cell's audio button: while audioBusy is true, or turboPlaying is
     * set from outside, taps show a message instead of playing.
     */
    public Boolean audioBusy = false;
    public Boolean turboPlaying = false;
    private final Context context;
    private LayoutInflater inflater;
    private int columnWidth;
    private int rowHeight;
    private HashMap<String, String> labels;
    /**
     * One player for the whole table; a new tap releases the previous one before creating another.
     */
    private MediaPlayer mediaPlayer;
 
    public PotpourriTableAdapter(Context context, T[][] cells, HashMap<String, String> labels) {
        this.context = context;
        this.labels = labels;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
        final Resources resouces = context.getResources();
 
        // 110 dp and 32 dp converted to pixels for the current screen density.
        this.columnWidth = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 110,
                resouces.getDisplayMetrics()));
        this.rowHeight = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 32,
                resouces.getDisplayMetrics()));
 
        setCells(cells);
    }
 
    public void setCells(T[][] cells) {
        this.cells = cells;
    }
 
    @Override
    public int getRowCount() {
        // Subtracts the header row. Example: a 4 by 3 array yields 3 data rows here and 2 data
        // columns in getColumnCount.
        return this.cells.length-1;
    }
 
    @Override
    public int getColumnCount() {
        return this.cells[0].length-1;
    }
 
    @Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent) {
    	
    	// Header row and column are passed as -1, so the data array is offset by one
    	final Word word = (Word)cells[row+1][column+1];
    	
    	// The corner cell gets a plain bold label built in code.
    	if(row==-1 && column==-1){
			TextView v = new TextView(this.context);
			v.setBackgroundResource(R.drawable.bg_potpurri_single_app_target_lang_words);
			v.setText(labels.get("lblWords"));
			v.setGravity(Gravity.CENTER);
			v.setTextSize(18);
			v.setTextColor(context.getResources().getColor(R.color.white));
			v.setTypeface(null,Typeface.BOLD);
			convertView = v;
		}else if(row==-1){
    		// Header row cells show the word's name in title case.
    		convertView = inflater.inflate(R.layout.list_item_selection_row_single_app,null);
			
			TextView targetAndBaseLang = (TextView)(convertView.findViewById(R.id.tv_name));
			
			targetAndBaseLang.setText(AppHelper.toTitleCase(word.getName()));
		}else{
			convertView = inflater.inflate(R.layout.list_item_potpurri,null);
			
			TextView question = (TextView)(convertView.findViewById(R.id.tv_question));
			TextView answer = (TextView)(convertView.findViewById(R.id.tv_answer));
			final ImageView tv_image = (ImageView)(convertView.findViewById(R.id.iv_image));
			final LinearLayout ll_image_audio = (LinearLayout)(convertView.findViewById(R.id.ll_image_audio));
			
			// The header column gets a white icon strip with a black icon and data columns the
			// reverse; the same pair is restored after playback ends or fails.
			if(column==-1){
				convertView.setBackgroundResource(R.drawable.bg_potpurri_target_words);
				question.setTextColor(context.getResources().getColor(R.color.white));
				ll_image_audio.setBackgroundResource(R.color.white);
				tv_image.setImageResource(R.drawable.black_bg_audio);
			}else{
				convertView.setBackgroundResource(R.drawable.bg_potpurri_single_app_base_lang_words);
				question.setTextColor(context.getResources().getColor(R.color.black));
				ll_image_audio.setBackgroundResource(R.color.black);
				tv_image.setImageResource(R.drawable.transparent_audio);//transparent_audio
			}
			
			question.setText(word.getTranslation());
			answer.setText(word.getPhonetic());
	
			tv_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!audioBusy && !turboPlaying){
						String audio = word.getAudioFileName();
						try {
							audioBusy = true;
							ll_image_audio.setBackgroundResource(R.color.green);
							v.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
							SharedPreferences prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
							// The path is the extraction path from preferences followed by voice/
							// and the word's file name; an unset path leaves only the relative
							// part.
							File ff=new File(prefs.getString("extractionPath","") + "voice/" + audio);
							if(ff.exists()){
								Uri contentUri = Uri.fromFile(ff);
								if(mediaPlayer!=null){
									mediaPlayer.release();
									mediaPlayer = null;
								}
									
								// If MediaPlayer.create returns null, the next line throws
								// NullPointerException, which falls to the last catch and shows
								// the audio-not-found alert.
								mediaPlayer = MediaPlayer.create(context, contentUri);
								mediaPlayer.setOnCompletionListener( new OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Releases this player and clears audioBusy so another
										// cell can play.
										mediaPlayer.release();
										audioBusy = false;
										if(column==-1){
											ll_image_audio.setBackgroundResource(R.color.white);
											tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
										}else{
											ll_image_audio.setBackgroundResource(R.color.black);
											tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
										}
									}
								});
								
								mediaPlayer.start();
							}else{
								// A missing file starts a download for the word's language type
								// instead of playing.
								AppHelper.startLanguageDownload(context, LanguageDatabase.getInstance(context).getKeyTypeName(word.getLanguageId()));
								
								audioBusy = false;
								if(column==-1){
									ll_image_audio.setBackgroundResource(R.color.white);
									tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
								}else{
									ll_image_audio.setBackgroundResource(R.color.black);
									tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
								}
								
								System.out.println("Missing Audio:"  + ff.toString() + " Lang:" + word.getName());
							}
						} catch (IllegalArgumentException e) {
							audioBusy = false;
							if(column==-1){
								ll_image_audio.setBackgroundResource(R.color.white);
								tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
							}else{
								ll_image_audio.setBackgroundResource(R.color.black);
								tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
							}
							e.printStackTrace();
						} catch (SecurityException e) {
							audioBusy = false;
							if(column==-1){
								ll_image_audio.setBackgroundResource(R.color.white);
								tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
							}else{
								ll_image_audio.setBackgroundResource(R.color.black);
								tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
							}
							e.printStackTrace();
						} catch (IllegalStateException e) {
							audioBusy = false;
							if(column==-1){
								ll_image_audio.setBackgroundResource(R.color.white);
								tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
							}else{
								ll_image_audio.setBackgroundResource(R.color.black);
								tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
							}
							e.printStackTrace();
						} catch(Exception e) {
							e.printStackTrace();
							AppHelper.showMessageAlert(labels.get("msgAudioNotFound"), context);
							audioBusy = false;
							
							if(column==-1){
								ll_image_audio.setBackgroundResource(R.color.white);
								tv_image.setBackgroundResource(R.drawable.black_bg_audio);//black_bg_audio
							}else{
								ll_image_audio.setBackgroundResource(R.color.black);
								tv_image.setBackgroundResource(R.drawable.transparent_audio);//transparent_audio
							}
						}
					}else{
						AppHelper.showMessageAlert(labels.get("msgStopAudioOfTurboPlay"), context);
					}
				}
			});
		}
		
		// Every cell, header or not, gets a tap handler.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The corner cell ignores taps; header row cells show the language name, and other
				// cells show the rendering and phonetic.
				if(row==-1 && column==-1){
				}else{
					if(row==-1){
						AppHelper.showMessageAlert(labels.get("lblLanguage") + ": " + word.getName(), context);
					}else{
						AppHelper.showMessageAlert(labels.get("lblRendering") + ": " + word.getTranslation() + "\n" +  labels.get("lblPhonetic") + ": " + word.getPhonetic(), context);
					}
				}	
			}
		});
		
		return convertView;
	}
 
    @Override
    public int getWidth(int column) {
        // The +30 and +75 are raw pixels added to density-scaled values. Example at density 2.0:
        // 220 + 30 = 250 px wide and 64 + 75 = 139 px high.
        return columnWidth+30;
    }
 
    @Override
    public int getHeight(int row) {
        return rowHeight+75;
    }
 
    @Override
    public int getItemViewType(int row, int column) {
        // All cells share one view type, and getView builds a new view on each call.
        return 0;
    }
 
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    
}
