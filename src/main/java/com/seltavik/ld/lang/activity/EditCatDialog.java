/*
 * Renames one user category, chosen by the categoryId intent extra, after checking that the typed
 * name is not already taken. onCreate either hands off to the splash screen and closes, when
 * AppHelper reports screenWidthUnused as 0, or builds the dialog and wires its two buttons. The
 * rename path merges user categories from LanguageDatabase with the categories UserDatabase holds
 * for the stored database name, and compares names ignoring case. Only when no name matches does
 * it write the new name and close. onStart and onStop send analytics events.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.model.LanguageItem;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;
import com.seltavik.ld.lang.utils.LanguageDatabase;
import com.seltavik.ld.lang.utils.UserDatabase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This activity is responsible for renaming of category.
 */

public class EditCatDialog extends Activity {

	private EditText categoryNameInput;	// view used for editing category name
	private Button renameButton; // confirms the new name
	private Button cancelButton; // closes the dialog
	private HashMap<String, String> labels; // for language text
	private int categoryId = -1; // id of the category being renamed
	/**
	 * Rebuilt on every rename click from both databases, so it reflects categories added after the
	 * dialog opened.
	 */
	private ArrayList<LanguageItem> categories; // used for categories
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppHelper.initialize();
		// A zero width after initialize is taken as an uninitialized app, so control passes to the
		// splash screen and no views are built here.
		if(AppHelper.screenWidthUnused == 0) {
			AppHelper.startSplashIfNotInitialized(EditCatDialog.this);
			finish();
		}else {
			setContentView(R.layout.dialog_edit_cat);

			labels = ActionBarHomeActivity.loadLanguageStrings();

			categoryNameInput = (EditText) findViewById(R.id.txt_new_catname);
			renameButton = (Button) findViewById(R.id.btn_rename);
			cancelButton = (Button) findViewById(R.id.btn_cancel);

			// Clearing the transformation method turns off the button's default all-caps display,
			// so the labels appear as the loaded strings spell them.
			cancelButton.setTransformationMethod(null);
			renameButton.setTransformationMethod(null);

			renameButton.setText(labels.get("lblStaplesCategoryRename"));
			// When the extra is absent the id becomes 0, replacing the field's initial -1.
			categoryId = getIntent().getIntExtra("categoryId", 0);

			preferences = getSharedPreferences("com.seltavik.ld.lang.german.myPref", MODE_PRIVATE);

			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			renameButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = categoryNameInput.getText().toString().trim();
					if (name.length() > 0) {
						categories = LanguageDatabase.getInstance( getApplicationContext()
						).getUserCategories();
						ArrayList<LanguageItem> myCAtList = UserDatabase.getInstance(
								getApplicationContext()).getCategoriesWithWords
								(preferences.getString("dbName", "pkg_iLP_ldprodlangpkg"));
						categories.addAll(myCAtList);
						boolean exists = false;
						// The match ignores case and skips no entry by id, so typing fruits while
						// Fruits is listed shows the exists alert, even when that entry is the
						// category being renamed.
						for (int i = 0; i < categories.size(); i++) {
							if (name.equalsIgnoreCase(categories.get(i).getName())) {
								exists = true;
								break;
							}
						}
						if (exists) {
							AppHelper.showMessageAlert(R.string.msg_cat_exist,EditCatDialog.this);
						} else {
							UserDatabase.getInstance(getApplicationContext()).renameUserCategory(categoryId, name);
							finish();
						}
					} else {
						categoryNameInput.setText("");
						AppHelper.showMessageAlert(R.string.msg_create_new_cat, EditCatDialog.this);
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// Analytics failures are caught and printed so they never block the lifecycle call below.
		try {
			FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this)
					.logEvent("Edit category name page");
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Edit category name page");

			FirebaseEventTracker.getInstance(this).startSession(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}
}
