package com.gameservice.play.games.client.helper;

import com.google.android.gms.common.api.GoogleApiClient;

/** The game-services connection as the activity uses it. */
public interface GameClient {
	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	void unlockAchievement(String achievementId);

	/** The API client that Games.Achievements and Games.Leaderboards take. */
	GoogleApiClient getGameClient();
}
