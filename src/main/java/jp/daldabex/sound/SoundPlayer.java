package jp.daldabex.sound;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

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

	private int load(int handle, String path, boolean loop, boolean url) {
		MediaPlayerManager m = players.get(handle);
		if (m == null) {
			handle = ++lastHandle;
			m = new MediaPlayerManager(this, handle);
			players.put(handle, m);
		}
		MediaPlayerManager target = m;
		activity.runOnUiThread(() -> target.Load(path, loop, url));
		return handle;
	}

	/** Play. */
	void a(int handle, boolean fullScreen) {
		on(handle, m -> m.Play(fullScreen));
	}

	/** Pause. */
	void b(int handle) {
		on(handle, MediaPlayerManager::Pause);
	}

	/** Resume. */
	void c(int handle) {
		on(handle, MediaPlayerManager::Resume);
	}

	/** Stop. */
	void d(int handle) {
		on(handle, MediaPlayerManager::Stop);
	}

	/** Release. */
	void a(int handle) {
		MediaPlayerManager m = players.remove(handle);
		if (m != null) activity.runOnUiThread(m::Release);
	}

	/** Seek, in seconds. */
	void a(int handle, float position) {
		on(handle, m -> m.Seek((int) (position * 1000)));
	}

	/** SetMasterVolume. */
	void a(float volume) {
		master = volume;
		for (MediaPlayerManager m : players.values()) activity.runOnUiThread(m::ApplyVolume);
	}

	/** GetMasterVolume. */
	float d() {
		return master;
	}

	/** SetVolume. */
	void b(int handle, float volume) {
		on(handle, m -> {
			m.volume = volume;
			m.ApplyVolume();
		});
	}

	/** GetVolume. */
	float e(int handle) {
		MediaPlayerManager m = players.get(handle);
		return m == null ? 0 : m.volume;
	}

	/** GetLength, in milliseconds. */
	int f(int handle) {
		return get(handle, m -> m.mp.getDuration(), 0);
	}

	/** GetPosition, in milliseconds. */
	int g(int handle) {
		return get(handle, m -> m.mp.getCurrentPosition(), 0);
	}

	/** GetVideoWidth. */
	int h(int handle) {
		return get(handle, m -> m.mp.getVideoWidth(), 0);
	}

	/** GetVideoHeight. */
	int i(int handle) {
		return get(handle, m -> m.mp.getVideoHeight(), 0);
	}

	/** isPlay. */
	boolean j(int handle) {
		return get(handle, MediaPlayerManager::IsPlay, false);
	}

	/** SetAutoResizeType. */
	void a(int scaleViewType, int handle) {
		on(handle, m -> {
			m.resizeType = scaleViewType;
			m.Layout();
		});
	}

	/** SetEnableAutoResize. */
	void b(int handle, boolean enableFlag) {
		on(handle, m -> {
			m.autoResize = enableFlag;
			m.Layout();
		});
	}

	/** SetVideoLayout. */
	void a(int handle, int x, int y, int width, int height) {
		on(handle, m -> {
			m.x = x;
			m.y = y;
			m.width = width;
			m.height = height;
			m.Layout();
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

	private void on(int handle, Consumer<MediaPlayerManager> command) {
		MediaPlayerManager m = players.get(handle);
		if (m != null) activity.runOnUiThread(() -> command.accept(m));
	}

	private <T> T get(int handle, Function<MediaPlayerManager, T> getter, T none) {
		MediaPlayerManager m = players.get(handle);
		return m != null && m.prepear_flag ? getter.apply(m) : none;
	}
}
