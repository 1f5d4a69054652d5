/*
 * Hosts one of two game fragments in a shared layout, chosen by the selCategory intent extra, and
 * titles the toolbar from the loaded language strings. Analytics events are logged on start and
 * stop, and leaving through Back requires confirming a dialog.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.ArmyGameFragment;
import com.seltavik.ld.lang.fragment.QuizFragment;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class WarOfWordsActivity extends ActionBarHomeActivity {

  private HashMap<String, String> strings;
  private String title;
  private Fragment fragment;
  private FragmentTransaction transaction;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppHelper.initialize();
    // When AppHelper.screenWidthUnused is still 0 after initialize, control goes to the splash
    // screen and this activity finishes before any layout or strings are loaded.
    if (AppHelper.screenWidthUnused == 0) {
      AppHelper.startSplashIfNotInitialized(this);
      finish();
    } else {
      setContentView(R.layout.activity_scramble);
      strings = loadLanguageStrings();
      setupBannerAds(this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
      final int selectedPosition = getIntent().getIntExtra("selCategory", 0);

      //Adding differnt fragment
      if(selectedPosition == 1) {
        fragment = new ArmyGameFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the fragment added earlier, so a new one
        // is added only on first creation and the freshly built instance otherwise stays
        // unattached.
        if (savedInstanceState == null) transaction.add(R.id.rl_fragment, fragment);
        transaction.commit();

        title = strings.get("lblChallengeArmyOfCategories");
      }  else {
        fragment = new QuizFragment();
        transaction = getSupportFragmentManager().beginTransaction();
        if (savedInstanceState == null) transaction.add(R.id.rl_fragment, fragment);
        transaction.commit();

        title = strings.get("lblGameArmyOfCategories");
      }

      Toolbar mToolBar = (Toolbar) findViewById(R.id.custom_toolbar);
      setupToolbar(title, true, mToolBar);
    }
  }

  @Override
  protected void onStart() {
    // Analytics failures are printed and swallowed so they never block the lifecycle call below.
    try {
      FirebaseEventTracker.getInstance(this).initialize(this);
      FirebaseEventTracker.getInstance(this).logEvent("War of words game/challenge");
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStart();
  }

  @Override
  protected void onStop() {
    try {
      FirebaseEventTracker.getInstance(this).logScreen("War of words game/challenge");
      FirebaseEventTracker.getInstance(this).startSession(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStop();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }


  @Override
  public void onBackPressed() {
    // Back never closes the screen directly: the dialog cannot be dismissed by tapping outside,
    // Yes finishes the activity and No only closes the dialog.
    new AlertDialog.Builder(this)
        .setMessage(strings.get("msgExit"))
        .setPositiveButton(strings.get("lblYesAlert"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int id) {
            dialog.cancel();
            finish();
          }
        })
        .setNegativeButton(strings.get("lblNoAlert"), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, int id) {
            dialog.cancel();
          }
        })
        .setCancelable(false)
        .show();

  }

}
