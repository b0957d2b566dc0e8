// Stand-in for Play services' GoogleSignInApi: sign-in runs SignInHubActivity, whose Activity result the caller hands back here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(client.getContext(), SignInHubActivity.class)
				.putExtra(SignInHubActivity.EXTRA_OPTIONS, client.getApiOptions(Auth.GOOGLE_SIGN_IN_API));
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		// A cancelled sign-in has no data, so the result is not a success.
		return new GoogleSignInResult(data == null ? null : (GoogleSignInAccount)data.getSerializableExtra(SignInHubActivity.EXTRA_ACCOUNT));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		SignInHubActivity.signOut(client.getContext());
		return new PendingResult<>(new Status(0));
	}
}
