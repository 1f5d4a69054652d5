/*
 * Shows a set of contact options: an email button, four social-profile buttons and a background
 * layout that closes the activity when tapped. Each button first checks
 * AppHelper.isNetworkAvailable. When online, it launches an external intent, either an email
 * chooser or a view of a fixed web address. When offline, it shows a centered long toast with the
 * msgInternetErrorAlert text from the labels map. The tracker is initialized in onStart and a
 * session is started in onStop.
 */
package com.seltavik.ld.lang.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;
import com.seltavik.ld.lang.utils.FirebaseEventTracker;

import java.util.HashMap;

public class ContactUsOptionsActivity extends Activity {

    /**
     * Holds localized strings from ActionBarHomeActivity; only the offline alert text is read from
     * it here.
     */
    private HashMap<String, String> labels;
    private ImageView mailButton;
    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView instagramButton;
    private ImageView tumblrButton;

    /**
     * Root layout of the options view; a tap on it dismisses the activity.
     */
    private RelativeLayout optionsLayout;
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call runs ahead of
        // both super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Clears the window's background drawable, so the only background shown is whatever the
        // layout draws.
        getWindow().setBackgroundDrawable(null);

        // Sets the opening animations: the incoming window uses dialog_open_scale and the outgoing
        // one uses disappear.
        overridePendingTransition(R.anim.dialog_open_scale, R.anim.disappear);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us_options);

        labels = ActionBarHomeActivity.loadLanguageStrings();
        optionsLayout = (RelativeLayout)findViewById(R.id.optionsMainLayout);
        facebookButton =(ImageView)findViewById(R.id.fbBtn);
        twitterButton = (ImageView)findViewById(R.id.twiterBtn);
        tumblrButton = (ImageView)findViewById(R.id.tumblrBtn);
        mailButton =  (ImageView)findViewById(R.id.mailBtn);
        instagramButton =  (ImageView)findViewById(R.id.instaBtn);

        optionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsOptionsActivity.this.finish();
            }
        });

        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the intent is built, so a tap while offline stays
                // in the app and only shows the toast.
                if(AppHelper.isNetworkAvailable(getApplicationContext())){
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SEND);
                    // EXTRA_EMAIL takes a String array of recipients, even when there is a single
                    // one.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { "support@mail.example" });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Learn Haitian Creole");
                    // The message/rfc822 type limits the chooser to apps that handle email, and
                    // createChooser shows the picker even when a default app is set.
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent,
                            "Send Email"));
                } else {
                    // Centered vertically and shown for the long duration; each social button
                    // below repeats the same offline handling.
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    // Opens the page with ACTION_VIEW, so any installed app registered for that
                    // link can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/examplepage/")));
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                }
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/example_account")));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_account/?hl=en")));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        tumblrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getApplicationContext())) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://example-blog.tumblr.com/")));
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), labels.get("msgInternetErrorAlert"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });


    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onStart() {
        // Here the superclass runs first, and only tracker initialization happens, using the
        // application context; failures are printed and ignored.
        super.onStart();
        try {
            FirebaseEventTracker.getInstance(this).initialize(getApplicationContext());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {

        try {
            // A tracker session is started before the superclass stop, with errors swallowed so
            // the stop always completes.
            FirebaseEventTracker.getInstance(this).startSession(getApplicationContext());
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onStop();
    }
}
