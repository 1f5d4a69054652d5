/*
 * Lists word categories and opens WordsActivity for the tapped one after a short fade on its row.
 * The list has two parts: the categories UserDatabase returns for the stored "dbName", followed by
 * LanguageDatabase's user categories. The adapter, item clicks and context menu all index the same
 * categories list, so they are always rebuilt together. Categories whose existing flag is 0 get a
 * rename/delete menu. Rename sets the static needsReload so onResume rebuilds the list, while
 * delete rebuilds at once. Any rebuild that comes back empty finishes the host activity.
 */
package com.seltavik.ld.lang.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.EditCatDialog;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.adapter.GameListAdapter;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;

public class StaplesPhoneFragment extends Fragment {

    /**
     * Static, so the request survives while EditCatDialog is in front. It is cleared as soon as
     * onResume acts on it.
     */
    public static boolean needsReload = false;
    private ArrayList<LanguageItem> categories;
    /**
     * Captured when the context menu opens, because onContextItemSelected receives only the menu
     * item, not the row.
     */
    private int selectedCategoryId = 0;
    private ListView listView;
    private Activity activity;
    private SharedPreferences prefs;
    private GameListAdapter adapter;
    private boolean animating = false;
    /**
     * Blocks further taps from the first tap onward, so one WordsActivity launch happens per
     * visit. It is cleared only in onResume.
     */
    private boolean itemClickLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_staple_phone, container);
        activity = getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) getView().findViewById(R.id.lv_categories);
        registerForContextMenu(listView);

        prefs = getActivity().getSharedPreferences(
                "com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE);

        categories = UserDatabase.getInstance(getActivity())
                .getCategoriesWithWords(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"));

        // User categories are appended after the database ones, so positions past the first part
        // refer to user categories.
        categories.addAll(LanguageDatabase.getInstance(getActivity())
                .getUserCategories());

        adapter = new GameListAdapter(getActivity(), categories, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // Example: a double tap sets the lock on the first tap, so the second is ignored
                // and only one animation and launch run.
                if (!itemClickLocked) {
                    itemClickLocked = true;
                    adapter.setSelectedPosition(position);

                    listView.setBackgroundColor(getResources().getColor(R.color.selector));

                    Language language = LanguageDatabase
                            .getInstance(getActivity()).getActiveLanguage();
                    final Intent intent = new Intent(
                            getActivity(),
                            WordsActivity.class);
                    // Id, name and existing flag all come from the same list entry the adapter
                    // drew at this position.
                    intent.putExtra("categoryId",
                            StaplesPhoneFragment.this.categories.get(position)
                                    .getId());
                    intent.putExtra("categoryName",
                            StaplesPhoneFragment.this.categories.get(position)
                                    .getName());
                    intent.putExtra("isExistingCategory",
                            StaplesPhoneFragment.this.categories.get(position)
                                    .getIsExisting());
                    intent.putExtra("fromStaple", true);

                    intent.putExtra("selLangId", language.getId());
                    intent.putExtra("language", language.getName());

                    // The arrow and the name fade from 0.3 to full alpha together over 300 ms with
                    // AccelerateInterpolator(2).
                    final ObjectAnimator arrowAlpha = ObjectAnimator.ofFloat(view
                            .findViewById(R.id.iv_arrow), "alpha", 0.3f, 1f);
                    ArrayList<Animator> animList = new ArrayList<Animator>();
                    animList.add(arrowAlpha);
                    animList.add(ObjectAnimator.ofFloat(view.findViewById(R.id.tv_game_name), "alpha", 0.3f, 1f));
                    ObjectAnimator[] animArr = animList.toArray(new ObjectAnimator[animList.size()]);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animArr);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            animating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The activity starts only when the animation ends, so the fade is
                            // seen before the screen changes. It uses the activity saved in
                            // onCreateView.
                            activity.startActivity(intent);
                            animating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    set.setDuration(300);
                    set.setInterpolator(new AccelerateInterpolator(2));
                    set.start();
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reloads only after a rename has asked for it. Both sources are queried again in the same
        // order so positions stay aligned.
        if (needsReload) {
            needsReload = false;
            categories = UserDatabase.getInstance(getActivity())
                    .getCategoriesWithWords(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"));
            categories.addAll(LanguageDatabase.getInstance(getActivity())
                    .getUserCategories());
            // An empty list leaves nothing to show, so the host activity is closed.
            if (categories.size() > 0) {
                adapter = new GameListAdapter(getActivity(), categories, false);
                listView.setAdapter(adapter);
            } else {
                getActivity().finish();
            }
        }

        // Re-enables taps whenever the screen resumes, including on return from WordsActivity.
        itemClickLocked = false;

        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        selectedCategoryId = categories.get(info.position).getId();

        // Only categories with existing flag 0 get menu items; for others no menu is inflated.
        if (categories.get(info.position).getIsExisting() == 0) {
            MenuInflater inflater = new MenuInflater(getActivity());

            inflater.inflate(R.menu.staple_menu, menu);
            menu.setHeaderTitle(categories.get(info.position).getName());
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cat_rename:
                // rename category
                Intent intent = new Intent(getActivity(), EditCatDialog.class);
                intent.putExtra("categoryId", selectedCategoryId);
                activity.startActivity(intent);

                // The reload is deferred to onResume so the list picks up the new name after the
                // rename screen closes.
                needsReload = true;
                break;

            case R.id.menu_cat_delete:

                // After deleting, both sources are queried again in the same order, and the list
                // is rebuilt or the activity finished as in onResume.
                UserDatabase.getInstance(getActivity()).deleteUserCategory(
                        selectedCategoryId);
                categories = UserDatabase.getInstance(getActivity())
                        .getCategoriesWithWords(prefs.getString("dbName", "pkg_iLP_ldprodlangpkg"));
                categories.addAll(LanguageDatabase.getInstance(getActivity())
                        .getUserCategories());
                if (categories.size() > 0) {
                    adapter = new GameListAdapter(getActivity(), categories, false);
                    listView.setAdapter(adapter);
                } else {
                    getActivity().finish();
                }

                break;

            default:
                // Items this fragment does not define are passed to the default handling.
                return super.onContextItemSelected(item);

        }
        return true;
    }
}
