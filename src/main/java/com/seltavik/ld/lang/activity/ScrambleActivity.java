/*
 * Hosts the scramble word game in the R.id.rl_fragment container. When the selCategory extra is 1,
 * it uses ScrambleFragment with the challenge title; otherwise it uses ScrambleFragment2 with the
 * plain game title. The toolbar is then set from that choice. Analytics are reported on start and
 * stop, and Back asks for confirmation before the game closes.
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
import com.seltavik.ld.lang.fragment.ScrambleFragment;
import com.seltavik.ld.lang.fragment.ScrambleFragment2;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class ScrambleActivity extends ActionBarHomeActivity {
	
    private Fragment gameFragment;
    private FragmentTransaction fragmentTransaction;
    private HashMap<String, String> labels;
    private Toolbar toolbar; 
    private String gameTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.initialize();
        // If AppHelper is not ready, the activity goes to the splash screen and returns before a
        // layout or labels are loaded.
        if(AppHelper.screenWidthUnused == 0)
        {
	        AppHelper.startSplashIfNotInitialized(this);
	        finish();
	        return;
        }
        setContentView(R.layout.activity_scramble);
    	labels = ActionBarHomeActivity.loadLanguageStrings();
        // Banner ads are placed in the layout just set. The labels must be loaded before the title
        // and the dialogs use them.
        setupBannerAds(ScrambleActivity.this, R.id.adViewLayout, R.id.adView, R.id.adViewRevMobBanner);
        Intent i= getIntent();
        if(i.getIntExtra("selCategory", 0) == 1)
        {
        	this.gameFragment = new ScrambleFragment();
        	// beginTransaction starts a transaction, add(id, fragment) adds the fragment to the
        	// container, and commit commits the transaction.
        	this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        	// After the activity is recreated, the fragment manager restores the fragment it
        	// already had, so a new one is added only on a first start. The transaction is still
        	// committed, even when it is empty.
        	if (savedInstanceState == null) this.fragmentTransaction.add(R.id.rl_fragment, this.gameFragment);
        	gameTitle = labels.get("lblChallengeScramble");
        	this.fragmentTransaction.commit();

        }
        else
        {
            this.gameFragment = new ScrambleFragment2();
            this.fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
            if (savedInstanceState == null) this.fragmentTransaction.add(R.id.rl_fragment, this.gameFragment);
            this.fragmentTransaction.commit();
        	gameTitle = labels.get("lblGameScramble");
        }

        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(gameTitle, true,toolbar);
    }
    
	@Override
	protected void onStart() {
		// A tracker failure is printed and the start continues.
		try {
	        FirebaseEventTracker.getInstance(this).initialize(this);
			FirebaseEventTracker.getInstance(this).logEvent("Scramble game/challenge");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		try {
			FirebaseEventTracker.getInstance(this).logScreen("Scramble game/challenge");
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
		// The dialog cannot be dismissed by Back or an outside tap. Only "yes" finishes the game,
		// and "no" just closes the dialog and returns to play.
		new AlertDialog.Builder(this)
		.setMessage(labels.get("msgExit"))
		.setPositiveButton(labels.get("lblYesAlert"), new DialogInterface.OnClickListener() {         		

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		}) 
		.setNegativeButton(labels.get("lblNoAlert"), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}) 
		.setCancelable(false).show();
	}
}
