/*
 * Builds a bottom sheet with a localized "get in touch" heading and four social-link rows. Tapping
 * a row checks connectivity with AppHelper.isNetworkAvailable. When online, it starts an
 * ACTION_VIEW intent for that row's fixed web address. When offline, it shows a long, vertically
 * centered toast with the localized offline message. The labels map is loaded once in onCreateView
 * and kept in a field so the four click handlers can read the offline text when tapped.
 */
package com.seltavik.ld.lang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.ld.lang.core.AppHelper;
import com.seltavik.ld.lang.haitian.R;

import java.util.HashMap;

/**
 * Listeners are attached in onCreateView and close over the labels field, so each tap reads the
 * offline message from the map that was loaded when the view was built.
 */
public class ContactUsSheet extends android.support.design.widget.BottomSheetDialogFragment {
        /**
         * Localized strings by key, from ActionBarHomeActivity.loadLanguageStrings; a key that is
         * absent gives null from get.
         */
        private HashMap<String, String> labels;
    private LinearLayout facebookButton;
    private LinearLayout twitterButton;
    private LinearLayout instagramButton;
    private LinearLayout tumblrButton;
    private TextView facebookText;
    private TextView tumblrText;
    private TextView instagramText;
    private TextView twitterText;
    private TextView contactUsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        labels = ActionBarHomeActivity.loadLanguageStrings();

        // This inflated view is the one returned, so every lookup and listener below acts on the
        // rows actually shown in the sheet.
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        facebookButton=(LinearLayout)v.findViewById(R.id.fbBtn);
        twitterButton=(LinearLayout)v.findViewById(R.id.twiterBtn);
        instagramButton=(LinearLayout)v.findViewById(R.id.instaBtn);
        tumblrButton=(LinearLayout)v.findViewById(R.id.tumblrBtn);

        contactUsText=(TextView)v.findViewById(R.id.tv_contact_us) ;
        facebookText=(TextView)v.findViewById(R.id.tv_fac) ;
        tumblrText=(TextView)v.findViewById(R.id.tv_tumblr) ;
        instagramText=(TextView)v.findViewById(R.id.tv_insta) ;
        twitterText=(TextView)v.findViewById(R.id.tv_twiter) ;

        contactUsText.setText(labels.get("lblSettingGetInTouch"));
        // The four row listeners share one shape: a browser intent is started for the row's fixed
        // URL only when AppHelper reports connectivity, and nothing is launched otherwise.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/samplepublisher/")));
                } else {
                    // Offline taps use the msgInternetErrorAlert label with LENGTH_LONG, the same
                    // text and duration for every row.
                    Toast toast = Toast.makeText(
                            getContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    // Vertical centering with zero offsets moves the toast from its default bottom
                    // position to the middle of the screen.
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/samplepublisher")));
                } else {
                    Toast toast = Toast.makeText(
                            getContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/samplepublisher/?hl=en")));
                } else {
                    Toast toast = Toast.makeText(
                            getContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });
        tumblrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppHelper.isNetworkAvailable(getContext())) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://samplepublisher.tumblr.com/")));
                } else {
                    Toast toast = Toast.makeText(
                            getContext(),
                            labels.get("msgInternetErrorAlert"),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        });

        // The fragment framework places this view inside the bottom sheet dialog.
        return v;
    }
}
