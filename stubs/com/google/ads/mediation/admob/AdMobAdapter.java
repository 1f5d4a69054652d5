// Stand-in for Google Mobile Ads' AdMobAdapter: the key for AdMob's network extras (e.g. "npa").
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationAdapter;

public final class AdMobAdapter implements MediationAdapter {
}
