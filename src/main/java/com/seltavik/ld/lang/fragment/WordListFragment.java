/*
 * Lists the words of one category, taken from the fragment arguments, and opens a word detail
 * screen when a row is tapped.
 */
package com.seltavik.ld.lang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.adapter.LanguageListAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

public class WordListFragment extends android.support.v4.app.Fragment { 

	private ArrayList<Word> words; 
	private ListView wordListView;
	private LanguageListAdapter wordAdapter;
	private String categoryName = "";
 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_word, container, false);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {  
		wordListView = (ListView)getView().findViewById(R.id.lv_words);
		// The arguments must hold "categoryName"; a missing "categoryId" falls back to 0.
		categoryName = getArguments().getString("categoryName");
		words = LanguageDatabase.getInstance(getActivity()).getKeysByCategory(getArguments().getInt("categoryId", 0));
		wordAdapter = new LanguageListAdapter(words,getActivity());
		wordListView.setAdapter(wordAdapter);
		
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
		  @Override
		  public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// Marks the row as selected in the adapter before the detail screen opens.
			wordAdapter.setSelectedPosition(position);
			Intent wordActivity = new Intent(getActivity(), WordActivity.class);
			// The name is sent with a trailing " - ", ready to be joined to the word name on the
			// next screen.
			wordActivity.putExtra("categoryName",categoryName+" - ");
			wordActivity.putExtra("wordName",words.get(position).getName());
			// Each row position maps straight to the same index in words, since the adapter was
			// built from that list.
			wordActivity.putExtra("wordId",words.get(position).getKeySetId());
			startActivity(wordActivity);
		 }
		} );  
		
		super.onActivityCreated(savedInstanceState); 
	}
}
