/*
 * Adds the options menu to the shared base screen. Item visibility comes from two public flags
 * that are read when the menu is built. A search tap opens SearchActivity, and the language item
 * opens either the Potpourri column chooser or SwitchLingo, depending on the running subclass. Any
 * other item, the up arrow included, falls through to the base class.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.seltavik.ld.lang.haitian.R;

/**
 * ActionBarHomeActivity with the options (popup) menu: search and language selection.
 */
public class ActionBarPopupActivity extends ActionBarHomeActivity {
    /** Whether the search item is shown; set by the constructor. */
    public boolean showSearch = false;
    /**
     * Read only in onCreateOptionsMenu, so a change made after the menu exists shows only once the
     * menu is rebuilt.
     */
    public boolean showLanguageMenu = true;

    public ActionBarPopupActivity() {
    }

    /**
     * The system creates activities through the no-argument constructor, so a subclass sets search
     * visibility by calling this one from its own constructor.
     */
    public ActionBarPopupActivity(boolean showSearch) {
        this.showSearch = showSearch;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.action_search).setVisible(showSearch);
        menu.findItem(R.id.language_selection).setVisible(showLanguageMenu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.language_selection:
                if (this instanceof PotpurriTableActivity) {
                    // In the Potpourri table the item chooses the table's language columns.
                    startActivity(new Intent(this, PotpurriLanguageSelection.class)
                            .putExtra("show_potpurri_language_page_from_actionbar", true));
                    return true;
                }
                Intent i = new Intent(this, SwitchLingo.class);
                // SINGLE_TOP reuses SwitchLingo when it is already on top instead of stacking a
                // second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
