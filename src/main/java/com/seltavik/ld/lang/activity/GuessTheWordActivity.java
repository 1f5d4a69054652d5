/*
 * Hosts the Guess the Word game. A selCategory of 1 loads the challenge fragment and any other
 * value loads the practice fragment, each with its own toolbar title. A back press asks for
 * confirmation before the screen closes.
 */
package com.seltavik.ld.lang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.fragment.GuessWordFragment;
import com.seltavik.ld.lang.fragment.GuessWordFragment2;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

/**
 *
 * this class is responsible for showing a GuessTheWord game & respective challenge.
 */

public class GuessTheWordActivity extends ActionBarHomeActivity {
    private Fragment gameFragment;
    private FragmentTransaction fragmentTransaction;
    private HashMap<String, String> labels;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppHelper.initialize();
        // Same startup guard as the game level screen: with screenWidthUnused at zero, the splash
        // path takes over and this activity finishes before inflating a layout.
        if (AppHelper.screenWidthUnused == 0) {
            AppHelper.startSplashIfNotInitialized(this);
            finish();
            return;
        }
        // Reuses the activity_scramble layout, which supplies the rl_fragment container filled
        // below.
        setContentView(R.layout.activity_scramble);

        labels = loadLanguageStrings();

        setupBannerAds(this, R.id.adViewLayout, R.id.adView,
                R.id.adViewRevMobBanner);

        // GameLevelActivity sends 1 after its challenge button; 0, 2 or a missing extra all select
        // GuessWordFragment2.
        if (getIntent().getIntExtra("selCategory", 0) == 1) {
            gameFragment = new GuessWordFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // On recreation the fragment manager restores the earlier fragment, so adding only
            // when savedInstanceState is null avoids a second copy; the transaction is committed
            // either way.
            if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, gameFragment);
            fragmentTransaction.commit();
            title = labels.get("lblChallengeGuessTheWord");
        } else {
            gameFragment = new GuessWordFragment2();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (savedInstanceState == null) fragmentTransaction.add(R.id.rl_fragment, gameFragment);

            title = labels.get("lblGameGuessTheWord");
            fragmentTransaction.commit();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(title, true, toolbar);

    }

    @Override
    protected void onStart() {
        // Tracker exceptions are caught and printed so super.onStart always runs.
        try {
            FirebaseEventTracker.getInstance(this).initialize(this);
            FirebaseEventTracker.getInstance(this).logEvent("Guess the word game/challenge");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Tracker exceptions are caught and printed so super.onStop always runs.
        try {
            FirebaseEventTracker.getInstance(this).logScreen("Guess the word game/challenge");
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
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. The dialog cannot be cancelled, so only Yes (finish the
        // activity) or No (stay) dismisses it.
        new AlertDialog.Builder(this)
                .setMessage(labels.get("msgExit"))
                .setPositiveButton(labels.get("lblYesAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.cancel();
                                GuessTheWordActivity.this.finish();
                            }
                        })
                .setNegativeButton(labels.get("lblNoAlert"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }

}
