/*
 * Robolectric tests of ActivityGroupActivity against the recording Engine: touches arrive by
 * pointer id with an action code, keys arrive in press order, pausing and resuming the activity
 * reach both the engine and the sound players, a second activity does not replace the first, and
 * after recreation every fragment and the GL surface belong to the new activity.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import engine.Engine;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.sound.SoundFragment;
import jp.daldabex.sound.SoundTest;

public class ActivityGroupActivityTest extends AppTestBase {
	/**
	 * Two pointers with ids 5 and 9 at (10,20) and (30,40), so the test can tell pointer ids from
	 * pointer indexes in the engine's first argument.
	 */
	private static MotionEvent twoFingers(int action) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 5;
		ids[1].id = 9;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 30;
		at[1].y = 40;
		return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineByPointerId() {
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 7, 8, 0));
		// Index 1 in the action's pointer bits means pointer 9 lifts; the expected calls give it
		// code 0 while pointer 5 gets 1, against 2 for down, 1 for move and 3 for the last up.
		activity.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		activity.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 7, 8, 0));
		assertEquals(Arrays.asList("setTouch(0, 2, 7, 8)", "setTouch(5, 1, 10, 20)", "setTouch(9, 0, 30, 40)",
				"setTouch(5, 1, 10, 20)", "setTouch(9, 1, 30, 40)", "setTouch(0, 3, 7, 8)"), Engine.named("setTouch"));
	}

	@Test
	public void keysReachTheEngineAndVolumeHidesTheBars() {
		Engine.clear();
		// Down sends PushBackKey(0); up sends SetMainTouchOn and then PushBackKey(1); the activity
		// consumes both events.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("PushBackKey(0)", "SetMainTouchOn()", "PushBackKey(1)"), Engine.calls);

		Engine.clear();
		// The skip flag swallows one whole press, down and up, and that press clears it.
		activity.m_BackKeySkip = true;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(Engine.calls.isEmpty());
		assertFalse(activity.m_BackKeySkip);

		android.view.View decor = activity.getWindow().getDecorView();
		// The bars are shown first, so the hide-navigation flag seen afterwards comes from the
		// volume key's up.
		decor.setSystemUiVisibility(0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		assertTrue((decor.getSystemUiVisibility() & android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}

	@Test
	public void pauseAndResumeReachTheEngineAndTheSound() {
		// Media info for the shadow players, so _se.ogg can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(SoundTest.ONE_SECOND);
		SoundFragment sound = (SoundFragment) activity.getFragmentManager().findFragmentByTag("LT_SoundFragment");
		int handle = sound.LoadFile(0, "_se.ogg", true);
		idle();
		sound.Play(handle, false);
		idle();
		Engine.clear();
		// Pausing must give exactly OnSuspend and stop the sound; resuming must add OnResume and
		// play it again.
		controller.pause();
		idle();
		assertEquals(Arrays.asList("OnSuspend()"), Engine.calls);
		assertFalse(sound.isPlay(handle));
		controller.resume();
		idle();
		assertEquals(Arrays.asList("OnSuspend()", "OnResume()"), Engine.calls);
		assertTrue(sound.isPlay(handle));
	}

	@Test
	public void secondInstanceResumesOnTheFirstOnesSetUp() {
		// Building a second activity while the first lives must leave m_Instance on the first.
		Robolectric.buildActivity(ActivityGroupActivity.class).setup();
		assertSame(activity, ActivityGroupActivity.m_Instance);
	}

	@Test
	public void recreatedActivityHandsTheEngineItsNewFragments() {
		// Recreation rebuilds the activity; each static fragment instance must then belong to the
		// new activity, and the GL surface must sit in the new m_Layout.
		controller.recreate();
		activity = controller.get();
		idle();
		assertSame(activity, MainFragment.instance.getActivity());
		assertSame(ActivityGroupActivity.m_Layout, MainFragment.instance.mGLSurfaceView.getParent());
		assertSame(activity, SubViewFragment.instance.activity);
		assertSame(activity, HTTPConnectFragment.m_Instance.getActivity());
		assertSame(activity, ReflectionHelpers.<SoundFragment>getStaticField(SoundFragment.class, "instance").getActivity());
		// The static pause and resume must run against the new fragment's players without error.
		SoundFragment.pause();
		SoundFragment.resume();
		// the fragments that never became the instance are destroyed too
		controller.pause().stop().destroy();
	}
}
