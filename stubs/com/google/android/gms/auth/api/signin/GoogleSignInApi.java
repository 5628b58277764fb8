// Stand-in for play-services-auth's GoogleSignInApi (not served here; GoogleSignInOptions,
// GoogleSignInAccount, GoogleApiClient and the rest come from the served play-services-base): the
// sign-in screen's intent, the result read from what that screen hands back, and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);
}
