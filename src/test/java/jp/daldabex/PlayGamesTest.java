/*
 * Checks the game's Google Play Games calls on ActivityGroupActivity: connecting and its attempt
 * counter, when achievement and leaderboard screens open, what progress reaches the games service,
 * and how connection failures and screen results are handled. Screens are read back as activities
 * started for result and identified by request code. The counter is read through
 * MainFragment.PullSystemIntData. Achievement, leaderboard and next-failure statics are cleared
 * after each test.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

public class PlayGamesTest extends AppTestBase {
	@After
	public void clearGamesService() {
		// These repeat part of AppTestBase's cleanup, resetting the next failure through
		// failNextConnect(null) rather than the field.
		ReflectionHelpers.<java.util.Set<?>>getField(Games.Achievements, "unlocked").clear();
		ReflectionHelpers.<Map<?, ?>>getField(Games.Achievements, "steps").clear();
		ReflectionHelpers.<Map<?, ?>>getField(Games.Leaderboards, "scores").clear();
		GoogleApiClient.failNextConnect(null);
	}

	@Before
	public void takeStartedScreens() {
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
	}

	int state() {
		return MainFragment.instance.PullSystemIntData("GooglePS_Connect_State");
	}

	Intent screen(int requestCode) {
		// Takes the next screen started for result and checks its request code.
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	@Test
	public void connectCounterCountsAttemptsUpToFiveAndIsOneAfterAConnection() {
		activity.ConnectGooglePlayService();
		// Before the main looper runs, the attempt is pending: the counter reads 2 and a
		// connection is in progress.
		assertEquals(2, state());
		assertEquals(1, activity.isConnectingGooglePlayService());
		idle();
		// Once the posted connect completes, the counter drops to 1.
		assertEquals(1, state());
		assertEquals(1, activity.isConnectedGooglePlayService());
		activity.DisconnectGooglePlayService();
		// Without idle each attempt stays pending, and each Connect after a Disconnect adds one:
		// 2, 3, 4, 5.
		for (int n = 2; n <= 5; n++) {
			activity.ConnectGooglePlayService();
			assertEquals(n, state());
			activity.DisconnectGooglePlayService();
		}
		// A sixth attempt leaves the counter at 5 and starts no connection.
		activity.ConnectGooglePlayService();
		assertEquals(5, state());
		assertEquals(0, activity.isConnectingGooglePlayService());
	}

	@Test
	public void screensOnlyWhenConnectedAndProgressReachesTheService() {
		// Before connecting, progress and screen calls start nothing; the a0 unlock is also absent
		// from the screen checked later.
		activity.UnlockAchievement("a0");
		activity.OpenAchievementUI();
		activity.OpenAllLeaderBoardsUI();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		activity.ConnectGooglePlayService();
		idle();
		activity.UnlockAchievement("a1");
		activity.IncrementAchievement("a2");
		// Two increments of a2 show as 2 steps on the achievements screen.
		activity.IncrementAchievement("a2");
		activity.SubmitScore("b1", 300);
		activity.OpenAchievementUI();
		activity.OpenLeaderBoardUI("b1");
		activity.OpenAllLeaderBoardsUI();
		idle();
		// The screens come back last started first.
		assertEquals(Arrays.asList("b1"), screen(GooglePlayGame.RC_LEADER_BOARDS).getStringArrayListExtra("leaderboards"));
		assertEquals(Arrays.asList(300L), screen(GooglePlayGame.RC_LEADER_BOARD).getSerializableExtra("scores"));
		Intent achievements = screen(GooglePlayGame.RC_ACHIEVEMENT_UI);
		assertEquals(Arrays.asList("a1"), achievements.getStringArrayListExtra("unlocked"));
		assertEquals(Collections.singletonMap("a2", 2), achievements.getSerializableExtra("steps"));
	}

	@Test
	public void signInResolutionConnectsAgainAndOtherFailuresDoNot() {
		// A failure other than sign-in required opens no resolution screen and stays disconnected.
		GoogleApiClient.failNextConnect(new ConnectionResult(7));
		activity.ConnectGooglePlayService();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(0, activity.isConnectedGooglePlayService());

		GoogleApiClient.failNextConnect(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		activity.ConnectGooglePlayService();
		idle();
		// Sign-in required starts a resolution screen with request code 10001; its RESULT_OK
		// triggers a reconnect, which completes on idle.
		shadowOf(activity).receiveResult(screen(10001), Activity.RESULT_OK, null);
		idle();
		assertEquals(1, activity.isConnectedGooglePlayService());
		assertEquals(1, state());

		// A screen's result 10001 (reconnect required) drops the connection.
		activity.OpenAchievementUI();
		idle();
		shadowOf(activity).receiveResult(screen(GooglePlayGame.RC_ACHIEVEMENT_UI), 10001, null);
		assertEquals(0, activity.isConnectedGooglePlayService());
	}
}
