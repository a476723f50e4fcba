package com.gameservice.play.games.client.helper.impl;

import android.app.Activity;
import android.os.Bundle;

import com.gameservice.play.games.client.helper.GameClient;
import com.gameservice.play.games.client.helper.GameClientListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Wraps the games API client: a connection is reported to the listener, a sign-in failure has its
 * resolution started for request 10001 (the activity connects again on its result), and any other
 * failure goes to the listener's onError.
 */
public class GameClientImpl implements GameClient, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final int RC_SIGN_IN = 10001;

	private final Activity activity;
	private final GameClientListener listener;
	private final GoogleApiClient client;

	public GameClientImpl(Activity activity, GameClientListener listener) {
		this.activity = activity;
		this.listener = listener;
		client = new GoogleApiClient(this, this);
	}

	@Override
	public void connect() {
		client.connect();
	}

	@Override
	public void disconnect() {
		client.disconnect();
	}

	@Override
	public boolean isConnected() {
		return client.isConnected();
	}

	@Override
	public boolean isConnecting() {
		return client.isConnecting();
	}

	@Override
	public void unlockAchievement(String achievementId) {
		Games.Achievements.unlock(client, achievementId);
	}

	@Override
	public GoogleApiClient getGameClient() {
		return client;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		listener.onConnected(connectionHint);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
			result.startResolutionForResult(activity, RC_SIGN_IN);
		} else {
			listener.onError(result);
		}
	}
}
