// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount (sign-in needs the
// Google Play services app of a device; it is not rebuilt): a signed-in account's tokens, which GoogleSignIn hands
// back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(String idToken, String serverAuthCode) {
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
