// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: a plain
// sign-in to the games service. A connect succeeds on the main thread after the call returns;
// disconnecting while it is under way cancels it.
package com.google.android.gms.common.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** Test hook: the next connect fails with this result instead of signing in. */
	private static ConnectionResult nextFailure;

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;

	public GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public static void failNextConnect(ConnectionResult result) {
		nextFailure = result;
	}

	public void connect() {
		if (connected || connecting) return;
		connecting = true;
		final ConnectionResult failure = nextFailure;
		nextFailure = null;
		handler.post(new Runnable() {
			public void run() {
				connecting = false;
				if (failure != null) {
					failedListener.onConnectionFailed(failure);
					return;
				}
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		handler.removeCallbacksAndMessages(null);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
