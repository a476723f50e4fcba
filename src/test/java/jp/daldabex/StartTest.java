/*
 * Checks the state AppTestBase's launch leaves and what SplashActivity does when opened again
 * while the game runs. After launch, six tagged fragments are attached and each is handed to the
 * engine exactly once, the static instance and layout are set, the engine has seen a resume, and
 * storage permission has been requested.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import engine.Engine;

public class StartTest extends AppTestBase {
	@Test
	public void launcherStartsTheGameWithItsFragmentsAndHandsThemToTheEngine() {
		for (String tag : Arrays.asList("LT_PurchaseFragment", "LT_MainFragment", "LT_SubViewFragment",
				"LT_HTTPConnectFragment", "LT_SoundFragment", "LT_PostFragment")) {
			assertNotNull(tag, activity.getFragmentManager().findFragmentByTag(tag));
		}
		for (String handOver : Arrays.asList("SetActivityJavaObject", "SetPurchaseGatewayJavaObject", "SetPostJavaObject",
				"SetViewActivityJavaObject", "SetNetworkJavaObject", "SetSoundActivityJavaObject")) {
			// Exactly one call each: a second hand-over would mean the object was passed twice.
			assertEquals(handOver, 1, Engine.named(handOver).size());
		}
		assertSame(activity, ActivityGroupActivity.m_Instance);
		// The GL surface view sits directly in the static layout.
		assertSame(ActivityGroupActivity.m_Layout, MainFragment.instance.mGLSurfaceView.getParent());
		assertTrue(Engine.calls.contains("OnResume()"));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void openingTheLauncherWhileTheGameRunsBringsItBack() {
		shadowOf(activity).clearNextStartedActivities();
		// As GCMIntentService's notification opens it.
		Intent notified = new Intent(activity, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, notified).setup().get();
		// Opened with SINGLE_TOP while the game exists, the splash finishes itself and starts
		// nothing, leaving the same game instance.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertSame(activity, ActivityGroupActivity.m_Instance);
	}
}
