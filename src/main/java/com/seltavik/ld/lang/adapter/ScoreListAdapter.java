/*
 * Builds a numbered results list from pipe-delimited strings. Each row shows a question, the
 * answer in upper case, and a smiley for right or wrong. Which fonts are used depends on two
 * stored flags (target font and base font), together with the column and mode given to the
 * constructor. Helper methods on an ActionBarHomeActivity instance apply the custom fonts. When
 * either flag is set, a column or mode that the switches do not cover leaves the question and
 * answer views with no text.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.ld.lang.activity.ActionBarHomeActivity;
import com.seltavik.ld.lang.haitian.R;

import java.util.ArrayList;

public class ScoreListAdapter extends BaseAdapter {

	private ArrayList<String> items;
	private LayoutInflater inflater;
	/**
	 * Mode 3 means each item has a fourth field, a sample sentence, which is passed to the
	 * sentence helpers; the font branches also handle modes 0 and 4.
	 */
	private int mode;
	private Context context;

	private ActionBarHomeActivity activity;
	/**
	 * Only columns 0, 1 and 3 have cases in the font branches.
	 */
	private int column;
	private SharedPreferences prefs;

	public ScoreListAdapter(Context context, ArrayList<String> items, int mode, int column) {
		this.items = items;
		this.mode = mode;
		this.context = context;
		this.column = column;
		
		// Created with new and used only for its font helper methods, which are always given this
		// adapter's context.
		activity = new ActionBarHomeActivity();

		prefs = context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.list_item_score, parent, false);

		TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
		TextView tvQuestion = (TextView) view.findViewById(R.id.tv_question);
		tvQuestion.setMovementMethod(new ScrollingMovementMethod());
		TextView tvAnswer = (TextView) view.findViewById(R.id.tv_answer);
		tvAnswer.setMovementMethod(new ScrollingMovementMethod());
		ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
		String sample = "";
		// Numbers start at 1: position 0 shows "1. ".
		tvNumber.setText((position + 1) + ". ");

		// Each item is "question|answer|correct[|sentence]"
		String split[] = items.get(position).split("\\|");
		// In mode 3 the code reads split[3], so a mode-3 item with only three fields throws
		// ArrayIndexOutOfBoundsException.
		if (mode == 3)
			sample = split[3];

		// With the target flag on, in modes 0 and 4 the answer gets the alternate font, and the
		// question gets the base font only if the base flag is also on. In mode 3 the sentence
		// helper formats the question, and the answer gets the base font or plain text.
		if (prefs.getBoolean("to_check_ttf_for_target", false)) {
			switch (column) {
			case 0:
				switch (mode) {
				case 0:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvQuestion, split[0]);
					} else {
						tvQuestion.setTypeface(null, Typeface.NORMAL);
						tvQuestion.setText(split[0]);
					}
					activity.applyAltFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				}
				break;
			case 1:
				switch (mode) {
				case 0:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvQuestion, split[0]);
					} else {
						tvQuestion.setTypeface(null, Typeface.NORMAL);
						tvQuestion.setText(split[0]);
					}
					activity.applyAltFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				case 3:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
						activity.setSentenceBothFonts(context, tvQuestion, split[0], sample);
					} else {
						tvAnswer.setTypeface(null, Typeface.NORMAL);
						tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
						activity.setSentenceTargetFont(context, tvQuestion, split[0], sample);
					}

					break;
				case 4:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvQuestion, split[0]);
					} else {
						tvQuestion.setTypeface(null, Typeface.NORMAL);
						tvQuestion.setText(split[0]);
					}
					activity.applyAltFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				}
				break;
			case 3:
				switch (mode) {
				case 3:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
						activity.setSentenceBothFonts(context, tvQuestion, split[0], sample);
					} else {
						tvAnswer.setTypeface(null, Typeface.NORMAL);
						tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
						activity.setSentenceTargetFont(context, tvQuestion, split[0], sample);
					}
					break;
				case 4:
					if (prefs.getBoolean("to_check_ttf_for_base", false)) {
						activity.applyFontText(context, tvQuestion, split[0]);
					} else {
						tvQuestion.setTypeface(null, Typeface.NORMAL);
						tvQuestion.setText(split[0]);
					}
					activity.applyAltFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				}
				break;
			}
		} else

		if (prefs.getBoolean("to_check_ttf_for_base", false)) {
			switch (column) {
			case 0:
				switch (mode) {
				case 0:
					activity.applyFontText(context, tvQuestion, split[0]);
					tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
					break;
				}
				break;
			case 1:
				switch (mode) {
				case 0:
				activity.applyFontText(context, tvQuestion, split[0]);
				tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
					break;
				case 3:
					activity.setSentenceBaseFont(context, tvQuestion, split[0], sample);
					activity.applyFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				case 4:
					activity.applyFontText(context, tvQuestion, split[0]);
					tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
					break;
				}
				break;
			case 3:
				switch (mode) {
				case 3:
					activity.setSentenceBaseFont(context, tvQuestion, split[0], sample);
					activity.applyFontText(context, tvAnswer, split[1].toUpperCase(java.util.Locale.US));
					break;
				case 4:
					activity.applyFontText(context, tvQuestion, split[0]);
					tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
					break;
					default:
						break;
				}
				break;
			}
		} else {
			// With neither flag set, both views show plain text for every column and mode.
			tvQuestion.setTypeface(null, Typeface.NORMAL);
			tvAnswer.setTypeface(null, Typeface.NORMAL);

			tvQuestion.setText(split[0]);
			tvAnswer.setText(split[1].toUpperCase(java.util.Locale.US));
		}

		// The third field is compared to "true" without regard to case; any other value shows the
		// wrong smiley.
		if (split[2].equalsIgnoreCase("true"))
			ivImage.setBackgroundResource(R.drawable.smiley_right);
		else
			ivImage.setBackgroundResource(R.drawable.smiley_wrong);

		return view;
	}

}
