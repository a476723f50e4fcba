/*
 * Tests SoundFragment, the fragment tagged LT_SoundFragment, with Robolectric's ShadowMediaPlayer
 * in place of the device decoder. ONE_SECOND makes every source one second long, and the create
 * listener adds each MediaPlayer to mps in creation order, so tests can inspect the player behind
 * a handle. later() advances looper time to move playback and fire completion.
 */
package jp.daldabex.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;
import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.AppTestBase;
import jp.daldabex.MainFragment;

public class SoundTest extends AppTestBase {
	/** Plays the device's decoder: whatever opens decodes to one second. */
	public static final ShadowMediaPlayer.MediaInfoProvider ONE_SECOND = new ShadowMediaPlayer.MediaInfoProvider() {
		public ShadowMediaPlayer.MediaInfo get(DataSource source) {
			// A duration of 1000 ms and no preparation delay.
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		}
	};
	private final List<MediaPlayer> mps = new ArrayList<>();
	private SoundFragment sound;

	@Before
	public void decoder() {
		ShadowMediaPlayer.setMediaInfoProvider(ONE_SECOND);
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				mps.add(mp);
			}
		});
		sound = (SoundFragment) activity.getFragmentManager().findFragmentByTag("LT_SoundFragment");
	}

	private int load(String name, boolean loop) {
		// The 0 asks for a new handle; passing an existing handle loads into that same handle.
		int h = sound.LoadFile(0, name, loop);
		idle();
		return h;
	}

	private static String file(String name) throws Exception {
		String path = MainFragment.LocalDocuments_Path + name;
		// Three bytes are enough for the path to exist as a file.
		Files.write(Paths.get(path), new byte[] {1, 2, 3});
		return path;
	}

	private static void later(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void loadsFileAndAssetsAndPlays() throws Exception {
		// The second name has no file behind it, yet it plays just like the _se.ogg asset name.
		String[] names = {file("bgm.ogg"), MainFragment.LocalDocuments_Path + "se.ogg", "_se.ogg"};
		for (String name : names) {
			int h = load(name, true);
			sound.Play(h, false);
			assertTrue(name, sound.isPlay(h));
			assertEquals(1000, sound.GetLength(h));
		}
		assertTrue(mps.get(0).isLooping());
		int none = load("none.ogg", false); // neither a file nor an asset
		sound.Play(none, false);
		idle();
		assertFalse(sound.isPlay(none));
		assertEquals(0, sound.GetLength(none));
		// Loading into an existing handle returns that handle.
		assertEquals(none, sound.LoadFile(none, "_se.ogg", false));
		idle();
		assertEquals(1000, sound.GetLength(none));
	}

	@Test
	public void controlsAndVolumes() {
		int h = load("_se.ogg", false);
		sound.Play(h, false);
		later(300);
		sound.Pause(h);
		later(100);
		assertFalse(sound.isPlay(h));
		// Paused at 300 ms, the position stays put through the next 100 ms.
		assertEquals(300, sound.GetPosition(h));
		sound.Seek(h, 0.5f);
		idle();
		// Seek takes a fraction of the length: 0.5 of 1000 ms gives 500.
		assertEquals(500, sound.GetPosition(h));
		sound.Resume(h);
		assertTrue(sound.isPlay(h));
		sound.Stop(h);
		assertFalse(sound.isPlay(h));
		sound.Play(h, false);
		later(100);
		// Stop and then Play restarts from 0, so 100 ms later the position is 100.
		assertEquals(100, sound.GetPosition(h));
		sound.SetVolume(h, 0.5f);
		sound.SetMasterVolume(0.4f);
		assertEquals(0.5f, sound.GetVolume(h), 0);
		assertEquals(0.4f, sound.GetMasterVolume(), 0);
		// The player gets its own volume times the master volume: 0.5 × 0.4 = 0.2.
		assertEquals(0.2f, shadowOf(mps.get(0)).getLeftVolume(), 1e-6);
	}

	@Test
	public void appPauseResumeAndRelease() {
		int a = load("_se.ogg", true), b = load("_se.ogg", true);
		sound.Play(a, false);
		sound.Play(b, false);
		sound.Pause(b);
		controller.pause();
		assertFalse(sound.isPlay(a));
		controller.resume();
		// App resume restarts only what was playing; b, paused by the game, stays paused.
		assertTrue(sound.isPlay(a));
		assertFalse(sound.isPlay(b));
		sound.Release(a);
		assertFalse(sound.isPlay(a));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mps.get(0)).getState());
		// Destroying the activity ends the players not yet released.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mps.get(1)).getState());
	}

	@Test
	public void movieOverGameAndItsEnd() throws Exception {
		int h = sound.LoadFile(0, file("op.mp4"), false);
		ReflectionHelpers.setField(shadowOf(mps.get(0)), "videoWidth", 200);
		ReflectionHelpers.setField(shadowOf(mps.get(0)), "videoHeight", 50);
		idle();
		sound.SetVideoLayout(h, 10, 20, 100, 50);
		FrameLayout game = ActivityGroupActivity.m_Layout;
		sound.Play(h, false);
		SurfaceView v = (SurfaceView) game.getChildAt(game.getChildCount() - 1);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		// The 200x50 video keeps its 4:1 aspect inside the 100x50 box, giving 100x25, centred
		// vertically at 20 + (50 - 25) / 2 = 32.
		assertArrayEquals(new int[] {10, 32, 100, 25}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
		sound.SetEnableAutoResize(h, false);
		lp = (FrameLayout.LayoutParams) v.getLayoutParams();
		// With auto-resize off, the surface takes the box exactly.
		assertArrayEquals(new int[] {10, 20, 100, 50}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
		assertNull(Engine.last("PlayMovieEnd"));
		later(1500);
		// After 1.5 s the one-second movie has ended, the engine is told and the surface is
		// removed.
		assertNotNull(Engine.last("PlayMovieEnd"));
		assertNull(v.getParent());
	}

	@Test
	public void loadsUrlAndPlaysWhenPrepared() {
		int h = sound.LoadFile_URL(0, "http://127.0.0.1:9/bgm.ogg", false);
		sound.Play(h, false);
		// Play before preparation is kept and starts once preparing finishes on idle.
		assertFalse(sound.isPlay(h));
		idle();
		assertTrue(sound.isPlay(h));
	}
}
