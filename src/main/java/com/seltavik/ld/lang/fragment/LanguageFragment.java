/*
 * Shows the languages from LanguageDatabase in a list and reports the chosen one's id, name and
 * code to the host through LanguageSelectListener. On wide screens, where the stored screenWidth
 * is at least 600, the first language is reported at once. On narrower screens the host's progress
 * bar is shown during a selection and hidden on resume. The list is rebuilt on resume when the
 * languageSelection preference is 1.
 */
package com.seltavik.ld.lang.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.seltavik.ld.lang.activity.HomeTabActivity;
import com.seltavik.ld.lang.adapter.LanguageListAdapter2;
import com.seltavik.ld.lang.callback.LanguageSelectListener;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.util.ArrayList;

public class LanguageFragment extends Fragment {
    private ListView listView;
    private ArrayList<Language> languages;
    private LanguageSelectListener languageSelectListener;
    private LanguageListAdapter2 adapter;
    private ProgressBar progressBar;
    private boolean isWideScreen = false;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        return rootView;
    }

    /**
     * Rejects a host that does not implement LanguageSelectListener at attach time, before any
     * selection can be made.
     */
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        if(!(activity instanceof LanguageSelectListener)){
            throw new ClassCastException(activity.toString() + " must implemenet MyListFragment.OnItemSelectedListener");
        }
        languageSelectListener = (LanguageSelectListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.lv_languages);
        prefs = getActivity().getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);
        // An unstored width reads as 0, which gives the narrow layout.
        int screenWidth = prefs.getInt("screenWidth",0);

        if(screenWidth>=600) {
            isWideScreen = true;
        }else{
            // The progress bar is looked up in the host activity's layout, not in this fragment's
            // view.
            progressBar =(ProgressBar)getActivity().findViewById(R.id.progress_bar);
        }
        languages = LanguageDatabase.getInstance(getActivity()).getLanguageItems(getActivity());
        adapter = new LanguageListAdapter2(languages,getActivity(),isWideScreen);
        listView.setAdapter(adapter);
        // Wide mode reports the first language, so the language list must not be empty.
        if(isWideScreen) {
            languageSelectListener.onLanguageSelected(languages.get(0).getId(),languages.get(0).getName(),languages.get(0).getCode());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // progressBar stays null on wide screens, so this is skipped there.
                if(progressBar!= null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                languageSelectListener.onLanguageSelected(languages.get(position).getId(), languages.get(position).getName(),languages.get(position).getCode());
                adapter.setSelectedPosition(position);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The host must be a HomeTabActivity. The button is shown during touch scrolls and
                // hidden when the list goes idle; flings leave it unchanged.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ((HomeTabActivity) getActivity()).setFabVisible(false);
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    ((HomeTabActivity) getActivity()).setFabVisible(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A languageSelection flag of 1 triggers a reload of the list; the flag is reset to 0 so
        // the reload happens only once.
        if(prefs.getInt("languageSelection",0) == 1) {
            languages = LanguageDatabase.getInstance(getActivity()).getLanguageItems(getActivity());
            adapter = new LanguageListAdapter2(languages, getActivity(), isWideScreen);
            listView.setAdapter(adapter);
            if (isWideScreen) {
                languageSelectListener.onLanguageSelected(languages.get(0).getId(), languages.get(0).getName(), languages.get(0).getCode());
            }
            prefsEditor = prefs.edit();
            prefsEditor.putInt("languageSelection",0);
            prefsEditor.commit();
        }
        if(progressBar!= null){
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
