// Stand-in for the support library's customtabs CustomTabsIntent (not served): launchUrl opens the URL
// with a plain VIEW intent; the toolbar options are carried as the customtabs extras.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {

    public final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        context.startActivity(intent);
    }

    public static final class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder setToolbarColor(int color) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
            return this;
        }

        public Builder setSecondaryToolbarColor(int color) {
            intent.putExtra("android.support.customtabs.extra.SECONDARY_TOOLBAR_COLOR", color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", showTitle ? 1 : 0);
            return this;
        }

        /**
         * Unlike the library's builder, adds no custom-tabs session extra.
         */
        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
