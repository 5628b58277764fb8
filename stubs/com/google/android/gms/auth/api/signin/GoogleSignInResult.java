// Stand-in for play-services-auth's GoogleSignInResult (not served here): the account that
// Google's sign-in screen handed back, or none when the sign-in was cancelled or failed.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
