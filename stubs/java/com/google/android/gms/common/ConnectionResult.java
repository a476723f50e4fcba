// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: why a
// connection to the games service failed and, for a sign-in failure, the sign-in screen to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** Starts the sign-in screen; its result comes back to the activity under requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
	}
}
