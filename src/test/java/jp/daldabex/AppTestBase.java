/*
 * Gives each test a running game: the splash screen is started, the intent it starts next is
 * replayed to open ActivityGroupActivity through resume, and posted UI work is run before the test
 * begins. Afterwards the activity is taken down if still alive, and static fields across the app
 * and the IabHelper, Games and GoogleApiClient classes are put back to their starting values, so
 * the next test begins as in a new process. Subclasses drive further lifecycle steps through
 * controller and call the game through activity.
 */
package jp.daldabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import com.android.vending.util.IabHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Collection;
import java.util.Map;

import engine.Engine;
import jp.appAdForce.android.AdManager;
import jp.daldabex.network.DownloadService;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.purchase.PurchaseFragment;
import jp.daldabex.sound.SoundFragment;

/** Starts the app from its launcher as Android does and, after each test, plays the process that ends. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<ActivityGroupActivity> controller;
	protected ActivityGroupActivity activity;

	@Before
	public void startApp() {
		// Engine's record is emptied before the launch, so the hand-over calls later checked come
		// from this start alone.
		Engine.clear();
		// The game opens with whatever intent, extras and flags SplashActivity starts once set up,
		// so changing the splash's routing changes what every test runs.
		Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
		controller = Robolectric.buildActivity(ActivityGroupActivity.class, next).setup();
		activity = controller.get();
		// Work posted during create and resume runs here so tests begin with it done.
		idle();
	}

	@After
	public void endProcess() {
		try {
			// A test may already have destroyed the activity; a second teardown is skipped.
			if (!activity.isDestroyed()) controller.pause().stop().destroy();
		} finally {
			// This is in finally so the statics are reset even when teardown throws; class statics
			// outlive the activity, and a left-over instance or flag would leak into the next
			// test.
			ActivityGroupActivity.m_Instance = null;
			ActivityGroupActivity.m_Layout = null;
			// Fields not reachable from this package are written through ReflectionHelpers, here
			// and below.
			ReflectionHelpers.setStaticField(ActivityGroupActivity.class, "connected", false);
			MainFragment.instance = null;
			MainFragment.mGpuName = null;
			SubViewFragment.instance = null;
			SubViewFragment.fps_view = null;
			SubViewFragment.SetOffset(0, 0);
			ReflectionHelpers.setStaticField(SoundFragment.class, "instance", null);
			HTTPConnectFragment.m_Instance = null;
			HTTPConnectFragment.Authoriz = null;
			ReflectionHelpers.setStaticField(DownloadService.class, "m_CompErrorFlag", false);
			PurchaseFragment.m_Instance = null;
			// The product list is emptied in place, keeping the same list object the class holds.
			ReflectionHelpers.<java.util.List<?>>getStaticField(PurchaseFragment.class, "_productList").clear();
			PostFragment.m_nTweetState = 0;
			PostFragment.m_nTweetLunchMode = 0;
			// The stand-ins' statics: each test starts unpaid, unlocked and unsent.
			ReflectionHelpers.<Map<?, ?>>getStaticField(IabHelper.class, "catalogue").clear();
			ReflectionHelpers.<Map<?, ?>>getStaticField(IabHelper.class, "owned").clear();
			ReflectionHelpers.<Collection<?>>getStaticField(IabHelper.class, "paid").clear();
			ReflectionHelpers.<Collection<?>>getField(Games.Achievements, "unlocked").clear();
			ReflectionHelpers.<Map<?, ?>>getField(Games.Achievements, "steps").clear();
			ReflectionHelpers.<Map<?, ?>>getField(Games.Leaderboards, "scores").clear();
			ReflectionHelpers.setStaticField(GoogleApiClient.class, "nextFailure", null);
			AdManager.sent.clear();
		}
	}

	/** Runs what is posted to the UI thread. */
	protected static void idle() {
		// Only the main looper is drained; work on other threads is not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
