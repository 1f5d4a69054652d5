// Stand-in for Google Mobile Ads' RewardedVideoAd: never loads, shows nothing and grants no reward by itself;
// a reward reaches the code only when a run or test delivers it through the registered listener.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    // The listener the code registered; a run or test delivers a reward through it.
    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
