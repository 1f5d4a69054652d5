/*
 * Pages a set of titled app grids, with one page for each title and the title shown as the page
 * label. Each page inflates its own RecyclerView, loads that title's cross-promoted apps from
 * UserDatabase, and displays them through AllAppsCardAdapter in a grid with the configured column
 * count and card width. A page view is matched to its object by identity, and it is removed from
 * the pager when the page is destroyed.
 */
package com.seltavik.ld.lang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.CrossPromoApp;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AppGridPagerAdapter extends PagerAdapter {

    Context context;
    /**
     * Reassigned on each instantiateItem, so it refers only to the most recently created page's
     * list.
     */
    private RecyclerView recyclerView;
    private ArrayList<String> titles = null;
    private int columns;
    private Activity activity;
    private int cardWidth;

    /**
     * Constructor
     */
    public AppGridPagerAdapter(Activity activity, ArrayList<String> titles, int columns, int cardWidth) {
        this.titles = titles;
        this.columns = columns;
        this.activity = activity;
        this.cardWidth = cardWidth;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.crousal_recycler_view, null);
        context = container.getContext();

        recyclerView = (RecyclerView) v.findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        // The apps for each page are queried using the title at that page's position.
        ArrayList<CrossPromoApp> itemsList = UserDatabase.getInstance(context).getCrossPromotionEntities(0,
                titles.get(position));
        final AllAppsCardAdapter cardAdapter = new AllAppsCardAdapter(itemsList, activity, cardWidth);

        // The grid's column count and the card width passed to the card adapter are both fixed at
        // construction, so every page uses the same layout.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, columns);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(cardAdapter);

        ((ViewPager) container).addView(v, 0);

        return v;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * The object returned by instantiateItem is the page view itself, so identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == (View) object;
    }

    /**
     * PagerAdapter's ViewGroup overload delegates to this older overload, so the super call above
     * ends up removing the page view here.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    /**
     * Returning null means the pager keeps no adapter state across configuration changes.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
