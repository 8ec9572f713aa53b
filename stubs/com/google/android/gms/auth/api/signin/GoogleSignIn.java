// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn (sign-in needs the Google Play
// services app of a device; it is not rebuilt): the account the device is signed in with. There is none until one is
// set with setDeviceAccount (a test playing the device's owner); no sign-in happens here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private static GoogleSignInAccount deviceAccount;

    /**
     * The account the device is signed in with, or null.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return deviceAccount;
    }

    /**
     * Signs the device in with this account, or out with null.
     */
    public static synchronized void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }
}
