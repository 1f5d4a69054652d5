/*
 * Provides a single pager page: a CategoryFragment opened for the active language. The fragment's
 * arguments carry that language's id, name and code, with isParent set to false.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.seltavik.ld.lang.fragment.CategoryFragment;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.utils.LanguageDatabase;

public class LanguageFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private Context context;

	public LanguageFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Fragment getItem(int i) {
		// Only index 0 produces a fragment; any other index returns null, which getCount of 1
		// keeps from being requested.
		switch (i) {
		case 0:
			CategoryFragment categoryFragment = new CategoryFragment();
			// The active language is read when the fragment is created, and FragmentPagerAdapter
			// only calls getItem when no fragment already exists for that page.
			Language language = LanguageDatabase.getInstance(context)
					.getActiveLanguage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isParent", false);
			bundle.putInt("selLangId", language.getId());
			bundle.putString("language", language.getName());
			bundle.putString("selLangCode", language.getCode());
			categoryFragment.setArguments(bundle);
			return categoryFragment;
		}
		return null;
	}
}
