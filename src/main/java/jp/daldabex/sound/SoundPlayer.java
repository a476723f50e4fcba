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
	private int lastHandle = 0;
	private final Map<Integer, MediaPlayerManager> players = new ConcurrentHashMap<>();
	private final List<MediaPlayerManager> suspended = new ArrayList<>();

	/** Setup. */
	void a(Activity activity, int autoResizeType, boolean enableAutoResize, SoundFragment fragment) {
		this.activity = activity;
		this.autoResizeType = autoResizeType;
		this.enableAutoResize = enableAutoResize;
		this.fragment = fragment;
	}

	/** LoadFile: into the handle's player, or a new handle's when the handle is unknown. */
	int a(int handle, String fileName, boolean loopFlag) {
		return load(handle, fileName, loopFlag, false);
	}

	/** LoadFile_URL. */
	int b(int handle, String url, boolean loopFlag) {
		return load(handle, url, loopFlag, true);
	}

	private int load(int handle, final String path, final boolean loop, final boolean url) {
		MediaPlayerManager m = players.get(handle);
		if (m == null) {
			handle = ++lastHandle;
			m = new MediaPlayerManager(this, handle);
			players.put(handle, m);
		}
		final MediaPlayerManager target = m;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				target.Load(path, loop, url);
			}
		});
		return handle;
	}

	/** Play. */
	void a(int handle, final boolean fullScreen) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Play(fullScreen);
			}
		});
	}

	/** Pause. */
	void b(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Pause();
			}
		});
	}

	/** Resume. */
	void c(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Resume();
			}
		});
	}

	/** Stop. */
	void d(int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Stop();
			}
		});
	}

	/** Release. */
	void a(int handle) {
		final MediaPlayerManager m = players.remove(handle);
		if (m != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				m.Release();
			}
		});
	}

	/** Seek, in seconds. */
	void a(int handle, final float position) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.Seek((int) (position * 1000));
			}
		});
	}

	/** SetMasterVolume. */
	void a(float volume) {
		master = volume;
		for (final MediaPlayerManager m : players.values()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					m.ApplyVolume();
				}
			});
		}
	}

	/** GetMasterVolume. */
	float d() {
		return master;
	}

	/** SetVolume. */
	void b(int handle, final float volume) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.volume = volume;
				m.ApplyVolume();
			}
		});
	}

	/** GetVolume. */
	float e(int handle) {
		MediaPlayerManager m = players.get(handle);
		return m == null ? 0 : m.volume;
	}

	/** GetLength, in milliseconds. */
	int f(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getDuration();
	}

	/** GetPosition, in milliseconds. */
	int g(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getCurrentPosition();
	}

	/** GetVideoWidth. */
	int h(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getVideoWidth();
	}

	/** GetVideoHeight. */
	int i(int handle) {
		MediaPlayerManager m = ready(handle);
		return m == null ? 0 : m.mp.getVideoHeight();
	}

	/** isPlay. */
	boolean j(int handle) {
		MediaPlayerManager m = ready(handle);
		return m != null && m.IsPlay();
	}

	/** SetAutoResizeType. */
	void a(final int scaleViewType, int handle) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.resizeType = scaleViewType;
				m.Layout();
			}
		});
	}

	/** SetEnableAutoResize. */
	void b(int handle, final boolean enableFlag) {
		on(handle, new Command() {
			void run(MediaPlayerManager m) {
				m.autoResize = enableFlag;
				m.Layout();
			}
		});
	}

	/** SetVideoLayout. */
	void a(int handle, final int x, final int y, final int width, final int height) {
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
	void c() {
		for (MediaPlayerManager m : players.values()) {
			if (m.IsPlay()) {
				m.Pause();
				suspended.add(m);
			}
		}
	}

	/** The app resumes: plays again what c() paused. */
	void b() {
		for (MediaPlayerManager m : suspended) m.Resume();
		suspended.clear();
	}

	/** Releases everything. */
	void a() {
		for (MediaPlayerManager m : players.values()) m.Release();
		players.clear();
		suspended.clear();
	}

	/** A command for one handle's player. */
	private abstract static class Command {
		abstract void run(MediaPlayerManager m);
	}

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
		return m != null && m.prepear_flag ? m : null;
	}
}
