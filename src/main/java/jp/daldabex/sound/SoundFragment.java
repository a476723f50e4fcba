/*
 * Connects native code to a SoundPlayer. The first fragment to reach onActivityCreated builds and
 * initializes the player, then calls the native SetSoundActivityJavaObject. After that, native or
 * Java callers use the capitalized instance methods, which pass each handle-based request straight
 * to that player. The static pause and resume act on the stored instance, and onDestroy releases
 * all of its sounds.
 */
package jp.daldabex.sound;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.square_enix.android_googleplay.valkyriejp.R;

import jp.daldabex.ActivityGroupActivity;

public class SoundFragment extends Fragment {

	/**
	 * Only the first fragment to reach onActivityCreated is stored here, and only that fragment
	 * builds a player. Its onDestroy clears it again.
	 */
	private static SoundFragment instance = null;
	/**
	 * Stays null until onActivityCreated builds it, and only on the stored instance. Every
	 * forwarding method dereferences it, so calling one earlier or on another fragment throws
	 * NullPointerException.
	 */
	private SoundPlayer player;
	/**
	 * Passed to player.init as the initial resize settings, together with enableAutoResize.
	 */
	private int autoResizeType = 1;
	private boolean enableAutoResize = true;

	public SoundFragment() {
		super();
	}

	private native void SetSoundActivityJavaObject();

	private native void PlayMovieEnd();

	/**
	 * Does nothing when no fragment is stored, for example before the first onActivityCreated or
	 * after onDestroy.
	 */
	public static void pause() {
		if (instance != null) {
			instance.player.pauseAll();
		}
	}

	public static void resume() {
		if (instance != null) {
			instance.player.resumeAll();
		}
	}

	public int GetLength(int handle) {
		return player.getLength(handle);
	}

	public float GetMasterVolume() {
		return player.getMasterVolume();
	}

	public int GetPosition(int handle) {
		return player.getPosition(handle);
	}

	public int GetVideoHeight(int handle) {
		return player.getVideoHeight(handle);
	}

	public int GetVideoWidth(int handle) {
		return player.getVideoWidth(handle);
	}

	public float GetVolume(int handle) {
		return player.getVolume(handle);
	}

	public int LoadFile(int handle, String fileName, boolean loopFlag) {
		return player.loadFile(handle, fileName, loopFlag);
	}

	public int LoadFile_URL(int handle, String url, boolean loopFlag) {
		return player.loadUrl(handle, url, loopFlag);
	}

	/**
	 * The handle is ignored here; the end of the movie is only reported to native code.
	 */
	public void MovieEnd(int handle) {
		PlayMovieEnd();
	}

	public void Pause(int handle) {
		player.pause(handle);
	}

	public void Play(int handle, boolean fullScreen) {
		player.play(handle, fullScreen);
	}

	public void Release(int handle) {
		player.release(handle);
	}

	public void Resume(int handle) {
		player.resume(handle);
	}

	public void Seek(int handle, float position) {
		player.seek(handle, position);
	}

	public void SetAutoResizeType(int scaleViewType, int handle) {
		player.setAutoResizeType(scaleViewType, handle);
	}

	public void SetEnableAutoResize(int handle, boolean enableFlag) {
		player.setEnableAutoResize(handle, enableFlag);
	}

	public void SetMasterVolume(float volume) {
		player.setMasterVolume(volume);
	}

	public void SetVideoLayout(int handle, int x, int y, int width, int height) {
		player.setVideoLayout(handle, x, y, width, height);
	}

	public void SetVolume(int handle, float volume) {
		player.setVolume(handle, volume);
	}

	public void Stop(int handle) {
		player.stop(handle);
	}

	public boolean isPlay(int handle) {
		return player.isPlay(handle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A second fragment skips this block, so it keeps a null player.
		if (instance == null) {
			instance = this;
			player = new SoundPlayer();
			player.init(ActivityGroupActivity.m_Instance,
					autoResizeType, enableAutoResize, this);
			// Runs last, after instance and player are ready, so the forwarding methods already
			// work once native code is set up.
			SetSoundActivityJavaObject();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false so that the view is not attached here.
		return inflater.inflate(R.layout.flagment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the instance has a player; releasing it, it lets a new fragment take over.
		if (instance != this) return;
		player.releaseAll();
		instance = null;
	}
}
