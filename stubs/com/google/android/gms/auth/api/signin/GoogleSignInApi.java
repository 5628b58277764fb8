// Stand-in for play-services-auth's GoogleSignInApi (not served here; GoogleSignInOptions,
// GoogleApiClient and the rest come from the served play-services-base): only signOut.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    PendingResult<Status> signOut(GoogleApiClient client);
}
