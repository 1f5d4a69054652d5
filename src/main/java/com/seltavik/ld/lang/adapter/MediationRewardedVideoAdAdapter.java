/*
 * Marker interface adding no members to the Google Mobile Ads MediationAdapter.
 */
package com.seltavik.ld.lang.adapter;

import com.google.android.gms.ads.mediation.MediationAdapter;

public interface MediationRewardedVideoAdAdapter extends MediationAdapter {

}
