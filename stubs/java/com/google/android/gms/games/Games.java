// Stand-in for Google Play services' com.google.android.gms.games.Games: a plain games service.
// Unlocked achievements, increments and submitted scores are kept in memory; the screens are
// intents naming what was kept. Calls need a connected client, as the service does.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Games {
	public static final AchievementService Achievements = new AchievementService();
	public static final LeaderboardService Leaderboards = new LeaderboardService();

	private Games() {
	}

	static void checkConnected(GoogleApiClient client) {
		if (!client.isConnected()) throw new IllegalStateException("The games client is not connected");
	}

	public static final class AchievementService {
		private final TreeSet<String> unlocked = new TreeSet<String>();
		private final TreeMap<String, Integer> steps = new TreeMap<String, Integer>();

		public void unlock(GoogleApiClient client, String id) {
			checkConnected(client);
			unlocked.add(id);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			checkConnected(client);
			Integer now = steps.get(id);
			steps.put(id, (now == null ? 0 : now) + numSteps);
		}

		/** The achievements screen: extras "unlocked" (ids) and "steps" (id to steps). */
		public Intent getAchievementsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
					.putExtra("unlocked", new ArrayList<String>(unlocked))
					.putExtra("steps", new HashMap<String, Integer>(steps));
		}
	}

	public static final class LeaderboardService {
		private final TreeMap<String, ArrayList<Long>> scores = new TreeMap<String, ArrayList<Long>>();

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			checkConnected(client);
			if (!scores.containsKey(leaderboardId)) scores.put(leaderboardId, new ArrayList<Long>());
			scores.get(leaderboardId).add(score);
		}

		/** One board's screen: extras "leaderboard" (its id) and "scores" (what was submitted). */
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			checkConnected(client);
			ArrayList<Long> board = scores.get(leaderboardId);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboard", leaderboardId)
					.putExtra("scores", board == null ? new ArrayList<Long>() : new ArrayList<Long>(board));
		}

		/** The screen of all boards: extra "leaderboards" (ids of the boards holding scores). */
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			checkConnected(client);
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS")
					.putExtra("leaderboards", new ArrayList<String>(scores.keySet()));
		}
	}
}
