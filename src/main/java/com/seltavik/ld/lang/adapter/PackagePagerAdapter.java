/*
 * Provides a two-page ViewPager. Page 0 lists packages still available in the user database and
 * page 1 lists installed ones, each in a RecyclerView backed by MorePackagesAdapter. Each page's
 * view is built fresh in instantiateItem and removed in destroyItem, and no pager state is saved
 * or restored.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.DownloadItem;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class PackagePagerAdapter extends android.support.v4.view.PagerAdapter {

	private Context context;
	private ArrayList<DownloadItem> downloadItems;
	private LinearLayoutManager layoutManager;
	private TextView noItemText;
	private HashMap<String, String> labels;
	
	public PackagePagerAdapter(Context context ,HashMap<String, String> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object instantiateItem(View container, int pos) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.fragment_more_package, null);
		((ViewPager) container).addView(rootView, 0);
		
		// The list is queried every time a page is created, so a recreated page shows the current
		// install state. getCount limits pos to 0 and 1, so the default branch is never reached.
		switch (pos) {
		case 0:
			downloadItems = UserDatabase.getInstance(context).getAvailablePackages();
			break;
			
		case 1:
			downloadItems = UserDatabase.getInstance(context).getInstalledPackages();
			break;

		default:
			break;
		}

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_products);
		noItemText = (TextView) rootView.findViewById(R.id.tv_no_item);
		// An empty list shows a message: the all-installed label on the available page, or the
		// string resource on the installed page. The RecyclerView is still attached, with an empty
		// adapter.
		if(downloadItems.size() > 0){
			noItemText.setVisibility(View.INVISIBLE);
		}else{
			noItemText.setVisibility(View.VISIBLE);
			
			if(pos == 0)
				noItemText.setText(labels.get("msgAllLanguagePackInstalled"));
			else
				noItemText.setText(R.string.no_item);
		}
		
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(new MorePackagesAdapter(context, downloadItems, labels));

		return rootView;
	}

	@Override
	public void destroyItem(View container, int pos, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its own root view, so a plain identity check matches them.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	@Override
	public void startUpdate(View container) {
	}
	
	@Override
	public void finishUpdate(View container) {
	}
	
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}
}
