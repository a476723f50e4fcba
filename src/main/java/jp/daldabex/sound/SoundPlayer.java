/*
 * Maps integer handles to MediaPlayerManager objects and turns the engine's calls into work on the
 * UI thread. load finds or creates the handle's manager on the calling thread and returns the
 * handle at once, while the file itself opens later on the UI thread. Each command posts through
 * on, so a handle not in the map is ignored; the getters read the map directly and answer 0 or
 * false until that handle's preparation has ended. pauseAll and resumeAll share the suspended
 * list, which resumeAll empties.
 */
package jp.daldabex.sound;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The players behind SoundFragment, one MediaPlayerManager per handle. The engine calls from its
 * own thread: commands run on the UI thread in the order given, getters answer at once.
 */
class SoundPlayer {
	Activity activity;
	SoundFragment fragment;
	int autoResizeType;
	boolean enableAutoResize;
	float master = 1f;
	/**
	 * Only ever incremented, so a released handle's number is not handed out again.
	 */
	private int lastHandle = 0;
	/**
	 * A concurrent map, since the engine's thread adds and removes handles while other code reads
	 * and iterates it.
	 */
	private final Map<Integer, MediaPlayerManager> players = new ConcurrentHashMap<>();
	private final List<MediaPlayerManager> suspended = new ArrayList<>();

	void init(Activity activity, int autoResizeType, boolean enableAutoResize, SoundFragment fragment) {
		this.activity = activity;
		this.autoResizeType = autoResizeType;
		this.enableAutoResize = enableAutoResize;
		this.fragment = fragment;
	}

	/** Into the handle's player, or a new handle's when the handle is unknown. */
	int loadFile(int handle, String fileName, boolean loopFlag) {
		return load(handle, fileName, loopFlag, false);
	}

	int loadUrl(int handle, String url, boolean loopFlag) {
		return load(handle, url, loopFlag, true);
	}

	private int load(int handle, final String path, final boolean loop, final boolean url) {
		MediaPlayerManager m = players.get(handle);
		if (m == null) {
			// An unknown handle gets the next number: with lastHandle at 2, loadFile(0, ...)
			// returns 3; a known handle is reloaded in place.
			handle = ++lastHandle;
			m = new MediaPlayerManager(this, handle);
			players.put(handle, m);
		}
		final MediaPlayerManager target = m;
		// Load runs later on the UI thread, so right after this returns the getters still answer 0
		// for the handle.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				target.Load(path, loop, url);
			}
		});
		return handle;
	}

	void play(int handle, final boolean fullScreen) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Play(fullScreen);
			}
		});
	}

	void pause(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Pause();
			}
		});
	}

	void resume(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Resume();
			}
		});
	}

	void stop(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Stop();
			}
		});
	}

	void release(int handle) {
		// Removed at once, so later commands and getters for this handle already find nothing
		// while Release still waits on the UI thread.
		final MediaPlayerManager m = players.remove(handle);
		if (m != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				m.Release();
			}
		});
	}

	/** In seconds. */
	void seek(int handle, final float position) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				// Seconds to milliseconds, truncated: 1.5 becomes 1500 and 0.0005 becomes 0.
				m.Seek((int) (position * 1000));
			}
		});
	}

	void setMasterVolume(float volume) {
		// Set before posting so each player's ApplyVolume reads the new master; every player is
		// reapplied because its heard volume is its own volume times master.
		master = volume;
		for (final MediaPlayerManager m : players.values()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					m.ApplyVolume();
				}
			});
		}
	}

	float getMasterVolume() {
		return master;
	}

	void setVolume(int handle, final float volume) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.volume = volume;
				m.ApplyVolume();
			}
		});
	}

	float getVolume(int handle) {
		MediaPlayerManager m = players.get(handle);
		// Read on the caller's thread, so a setVolume still queued on the UI thread is not seen
		// yet.
		return m == null ? 0 : m.volume;
	}

	/** In milliseconds. */
	int getLength(int handle) {
		MediaPlayerManager m = ready(handle);
		// Only a player whose preparation has ended is asked; otherwise 0.
		return m == null ? 0 : m.mp.getDuration();
	}

	/** In milliseconds. */
	int getPosition(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getCurrentPosition();
	}

	int getVideoWidth(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getVideoWidth();
	}

	int getVideoHeight(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getVideoHeight();
	}

	boolean isPlay(int handle) {
		MediaPlayerManager m = ready(handle);
		return m != null && m.IsPlay();
	}

	void setAutoResizeType(final int scaleViewType, int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.resizeType = scaleViewType;
				m.Layout();
			}
		});
	}

	void setEnableAutoResize(int handle, final boolean enableFlag) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.autoResize = enableFlag;
				m.Layout();
			}
		});
	}

	void setVideoLayout(int handle, final int x, final int y, final int width, final int height) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.x = x;
				m.y = y;
				m.width = width;
				m.height = height;
				m.Layout();
			}
		});
	}

	/** The app pauses: pauses what plays. */
	void pauseAll() {
		for (MediaPlayerManager m : players.values()) {
			// Only players playing now are remembered, so resumeAll does not restart ones that
			// were already paused or stopped.
			if (m.IsPlay()) {
				m.Pause();
				suspended.add(m);
			}
		}
	}

	/** The app resumes: plays again what pauseAll paused. */
	void resumeAll() {
		// Resume plays again with the fullScreen setting that Play last received.
		for (MediaPlayerManager m : suspended) m.Resume();
		suspended.clear();
	}

	/** Releases everything. */
	void releaseAll() {
		for (MediaPlayerManager m : players.values()) m.Release();
		players.clear();
		// Emptied as well, so a later resumeAll cannot touch released players.
		suspended.clear();
	}

	/** A command for one handle's player. */
	private abstract static class Command {
		abstract void run(MediaPlayerManager m);
	}

	/**
	 * The lookup happens on the caller's thread and the command later on the UI thread, in posting
	 * order; a missing handle drops the command without notice.
	 */
	private void on(int handle, final Command command) {
		final MediaPlayerManager m = players.get(handle);
		if (m != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				command.run(m);
			}
		});
	}

	/** The handle's player once its preparation has ended, or null. */
	private MediaPlayerManager ready(int handle) {
		MediaPlayerManager m = players.get(handle);
		// Preparation must have ended before the getters query the player's duration, position or
		// size.
		return m != null && m.prepear_flag ? m : null;
	}
}
