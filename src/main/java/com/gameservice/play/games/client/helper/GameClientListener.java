package com.gameservice.play.games.client.helper;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/** Told when the game-services connection is made or fails for good. */
public interface GameClientListener {
	void onConnected(Bundle bundle);

	void onError(ConnectionResult result);
}
