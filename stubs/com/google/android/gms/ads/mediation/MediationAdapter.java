// Stand-in for Google Mobile Ads' MediationAdapter: the type that network-extras bundles are keyed by.
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
