// Stand-in for the Google ads consent SDK's ConsentInformation (not served by any registry): no consent
// info update is ever fetched, so the stored answer keeps its default (location not known to be in the EEA).
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Always false here; the SDK says true while location is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
