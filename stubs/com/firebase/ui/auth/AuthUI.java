// Stand-in for FirebaseUI Auth's AuthUI (not served by any registry): builds the sign-in intent. The sign-in
// screen is the host's; it completes through signInResult with the account that the run or test supplies.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class AuthUI {

    public static final String SIGN_IN_ACTION = "com.firebase.ui.auth.SIGN_IN";

    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    // The sign-in screen finished with this account: it is signed in, and the returned intent is the
    // result data that goes back to the activity that started the sign-in (with RESULT_OK).
    public static Intent signInResult(FirebaseUser user) {
        FirebaseAuth.getInstance().signIn(user);
        Intent data = new Intent();
        data.putExtra(IdpResponse.EXTRA_EMAIL, user.getEmail());
        return data;
    }

    public static class IdpConfig {

        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class Builder {
            private final String providerId;

            public Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static class SignInIntentBuilder {

        private final Intent intent = new Intent(SIGN_IN_ACTION);

        /**
         * Ignored here; FirebaseUI offers a sign-in option for each provider given.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setTosUrl(String tosUrl) {
            intent.putExtra("tosUrl", tosUrl);
            return this;
        }

        public SignInIntentBuilder setPrivacyPolicyUrl(String privacyPolicyUrl) {
            intent.putExtra("privacyPolicyUrl", privacyPolicyUrl);
            return this;
        }

        /**
         * Ignored here; FirebaseUI shows this logo on its sign-in screen.
         */
        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
