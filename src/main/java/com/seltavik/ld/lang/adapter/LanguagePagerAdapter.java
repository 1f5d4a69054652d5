/*
 * Shows a two-page pager for one category: page 0 lists the category's words and page 1 lists the
 * languages, and a tap on either opens a word or words screen with the category's details as
 * intent extras. instantiateItem builds each page from a fresh database read and keeps its rows in
 * fields that the item-click and action-mode code read later. For user categories, long-pressing
 * rows toggles a selection held by the word adapter and starts a contextual bar. Its delete item
 * removes the chosen tags, then either asks the host activity to rebuild its pages or, when
 * nothing is left, deletes the category and closes the activity.
 */
package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seltavik.ld.lang.activity.StapleWordActivity;
import com.seltavik.ld.lang.activity.WordActivity;
import com.seltavik.ld.lang.activity.WordsActivity;
import com.seltavik.ld.lang.fragment.StaplesPhoneFragment;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.Language;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;

public
class LanguagePagerAdapter extends PagerAdapter {

    /**
     * Backs page 0 and also holds the row selection that the contextual delete mode reads and
     * clears.
     */
    private GameListAdapter2 wordAdapter;

    private LanguageListAdapter2 languageAdapter;

    private Context context;

    /**
     * Rows of page 0 in the same order as wordAdapter, so list positions index straight into it;
     * reloaded after a delete.
     */
    private ArrayList<Word> words;

    private ArrayList<Language> languages;

    private int categoryId;

    /**
     * Zero means a user category: its words come from UserDatabase and can be deleted by
     * long-press. Any other value reads tagged words from LanguageDatabase with no deletion.
     */
    private int isExistingCategory;

    private String categoryName;

    public LanguagePagerAdapter(final Context context, final int categoryId, final String categoryName, final int isExistingCategory) {
        this.context = context;
        this.categoryId = categoryId;
        this.isExistingCategory = isExistingCategory;
        this.categoryName = categoryName;
    }

    /**
     * The running contextual bar, or null when there is none; set on a long-press and reset in
     * onDestroyActionMode, so a new one starts only when none is open.
     */
    private ActionMode actionMode;

    /**
     * Overwritten by each instantiateItem call, so it refers to the list of whichever page was
     * built last.
     */
    private ListView listView;

    @Override
    public int getCount() {
        // Page 0 lists the category's words, page 1 the languages.
        return 2;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // Inflated without a parent and added at index 0 of the pager by hand, as the View-based
        // pager API expects; destroyItem removes the same view.
        final View view = LayoutInflater.from(context).inflate(R.layout.fragment_language, null);
        ((ViewPager) container).addView(view, 0);
        listView = (ListView) view.findViewById(R.id.lv_languages);
        if (position == 0) {
            if (isExistingCategory == 0) {
                // The database name comes from shared preferences, with a fixed default when
                // unset; getKeyDetailsByIds then fills the returned entries with full details.
                words = UserDatabase.getInstance(context)
                        .getKeyTagWords(this.categoryId,
                                context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                                        Context.MODE_PRIVATE)
                                        .getString("dbName", "pkg_iLP_ldprodlangpkg"));

                words = LanguageDatabase.getInstance(context).getKeyDetailsByIds(words);

                wordAdapter = new GameListAdapter2(context, words);
                listView.setAdapter(wordAdapter);
                System.out.println("Size of arraylist before removal of elemnt " + words.size());
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: long-pressing a row gives a count of 1, which starts the action
                        // mode and sets the title to "1 selected"; long-pressing the same row
                        // again drops the count to 0 and finishes the mode.
                        wordAdapter.toggleSelection(position);
                        boolean hasCheckedItems = wordAdapter.getSelectedCount() > 0;
                        if (hasCheckedItems && actionMode == null) {
                            // The context must be an AppCompatActivity here, or the cast fails.
                            actionMode = ((AppCompatActivity) context)
                                    .startSupportActionMode(new ContextualActionCallback());
                        } else if (!hasCheckedItems && actionMode != null) {
                            actionMode.finish();
                        }
                        if (actionMode != null) {
                            // Runs after the mode's callbacks, so this count replaces the title
                            // set in onPrepareActionMode.
                            actionMode.setTitle(String.valueOf(wordAdapter.getSelectedCount()) + " selected");
                        }
                        return true;
                    }
                });
            } else {
                words = LanguageDatabase.getInstance(context).getTaggedKeys(categoryId);
                words = LanguageDatabase.getInstance(context).getKeyDetailsByIds(words);
                wordAdapter = new GameListAdapter2(context, words);
                listView.setAdapter(wordAdapter);
            }

        } else {
            // Page 1 shows the language items; the two boolean flags are passed to
            // LanguageListAdapter2 as they stand.
            languages = LanguageDatabase.getInstance(context)
                    .getLanguageItems(context);

            languageAdapter = new LanguageListAdapter2(languages, context, false,
                    true);

            listView.setAdapter(languageAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                Intent i;
                // The page decides whether a word or a language was picked
                switch (position) {
                    // Page 0 opens the tapped word in WordActivity, marked as coming from staples.
                    case 0:
                        wordAdapter.setArrowPosition(itemPosition);
                        i = new Intent(context, WordActivity.class);
                        i.putExtra("wordName", words.get(itemPosition).getName());
                        i.putExtra("wordId", words.get(itemPosition).getId());
                        i.putExtra("fromStaple", true);
                        i.putExtra("categoryName", "Staples - ");
                        context.startActivity(i);
                        break;

                    // Page 1 opens WordsActivity for this category in the tapped language, passing
                    // the category's own name and flag along.
                    case 1:
                        languageAdapter.setSelectedPosition(itemPosition);
                        i = new Intent(context, WordsActivity.class);
                        i.putExtra("categoryId", categoryId);
                        i.putExtra("categoryName", categoryName);
                        i.putExtra("isExistingCategory", isExistingCategory);
                        i.putExtra("selLangId", languages.get(itemPosition).getId());
                        i.putExtra("selLangCode", languages.get(itemPosition).getCode());
                        i.putExtra("language", languages.get(itemPosition).getName());
                        i.putExtra("fromStaple",true);
                        context.startActivity(i);
                        break;
                }
            }

        });

        return view;
    }

    /**
     * Drives the contextual bar for page 0; only the delete item is handled, and any other item
     * returns false.
     */
    class ContextualActionCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.item_delete:
                    SparseBooleanArray selectedItems = wordAdapter.getSelectedItems();
                    // Only keys whose value is true are deleted. Each key is a row position used
                    // to look up the word id in words, which does not change until the loop ends.
                    for (int i = (selectedItems.size()) - 1; i >= 0; i--) {
                        if (selectedItems.valueAt(i)) {

                            wordAdapter.getItem(selectedItems.keyAt(i));
                            UserDatabase.getInstance(context)
                                    .deleteKeyTag(words.get(selectedItems.keyAt(i)).getId());
                        }
                    }

                    // Re-reads the remaining words the same way instantiateItem did, to decide
                    // whether the category still has any.
                    words = UserDatabase.getInstance(context)
                            .getKeyTagWords(categoryId,
                                    context.getSharedPreferences("com.seltavik.ld.lang.german.myPref",
                                            Context.MODE_PRIVATE)
                                            .getString("dbName", "pkg_iLP_ldprodlangpkg"));

                    words = LanguageDatabase.getInstance(context).getKeyDetailsByIds(words);

                    // With words left, the host StapleWordActivity rebuilds its pages; with none,
                    // the empty user category is removed, the staples list is flagged for reload
                    // and the activity closes. Either way the context must be a
                    // StapleWordActivity.
                    if (words.size() > 0) {
                        ((StapleWordActivity) context).reloadPages();
                        System.out.println("size of arraylist after removing elements:- " + words.size());
                    } else {
                        UserDatabase.getInstance(context).deleteUserCategoryOnly(categoryId);

                        StaplesPhoneFragment.needsReload = true;
                        ((StapleWordActivity) context).finish();
                    }
                    // Ends the bar, which leads to onDestroyActionMode and clears the selection.
                    actionMode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            wordAdapter.clearSelection();
            // The qualified name is needed because the parameter shadows the field; resetting it
            // lets the next long-press start a new mode.
            LanguagePagerAdapter.this.actionMode = null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.contextual_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            actionMode.setTitle("Items Deleted");
            // Returning false tells the framework the menu was not changed.
            return false;
        }

    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == ((View) object));
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void startUpdate(View container) {
    }


    @Override
    public Parcelable saveState() {
        // No state is kept; each instantiateItem call rebuilds its page from the databases.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
