// Stand-in for Firebase Authentication (not served by any registry): nobody is signed in until the FirebaseUI
// sign-in flow (AuthUI stand-in) completes with an account that the run or test supplies; signOut clears it.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    // Called by the sign-in flow when it completes with an account.
    public void signIn(FirebaseUser user) {
        currentUser = user;
    }
}
