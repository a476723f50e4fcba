package jp.daldabex.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.FileInputStream;
import java.io.IOException;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.DebugLog;
import jp.daldabex.MainFragment;

/**
 * One handle's player. Runs on the UI thread. A movie shows in a view over the game.
 */
class MediaPlayerManager {
	final SoundPlayer player;
	final int handle;
	MediaPlayer mp;
	Context parent_context;
	/** Set when preparation ends. */
	boolean prepear_flag = false;
	boolean movie = false;
	/** True until a file has been loaded. */
	boolean empty = true;
	boolean loop = false;
	float volume = 1f;
	/** Play was asked (it starts when preparation ends). */
	boolean play = false;
	boolean fullScreen = false;
	int resizeType;
	boolean autoResize;
	int x, y, width, height;
	SurfaceView view;

	/** Loads _Path (video or not) into the owner's player. */
	abstract class MyRunable implements Runnable {
		String _Path;
		boolean _bVideo;

		MyRunable(String path, boolean video) {
			_Path = path;
			_bVideo = video;
		}
	}

	MediaPlayerManager(SoundPlayer player, int handle) {
		this.player = player;
		this.handle = handle;
		parent_context = player.activity;
		resizeType = player.autoResizeType;
		autoResize = player.enableAutoResize;
	}

	void Load(String path, boolean loop, boolean url) {
		this.loop = loop;
		boolean video = path.toLowerCase().matches(".*\\.(mp4|m4v|3gp|webm)");
		if (!url) {
			// Loads _Path into the player, first as a file and then as an asset.
			new MyRunable(path, video) {
				@Override
				public void run() {
					CreateMediaPlayer();
					DebugLog.v("MeditPlayer", "Path:" + this._Path + ":video:" + this._bVideo);
					prepear_flag = false;
					AssetFileDescriptor assetFd = null;
					boolean Retry = false;
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(this._Path);
						mp.setDataSource(fis.getFD());
						fis.close();
						mp.prepareAsync();
					} catch (Exception e) {
						// Any failure while opening, setting or preparing the file leads to the asset
						// fallback, with the file closed.
						Retry = true;
						if (fis != null) try { fis.close(); } catch (IOException e3) { }
					}
					// ファイルとして開けない場合はアセットから読み込む
					if (Retry) {
						String RetryStr;
						// An asset name is relative: strip the documents prefix, or else a leading '_'
						// ("_bgm.ogg" becomes "bgm.ogg").
						if (this._Path.indexOf(MainFragment.LocalDocuments_Path) == 0) {
							RetryStr = this._Path.substring(MainFragment.LocalDocuments_Path.length());
						} else {
							RetryStr = this._Path;
							if (RetryStr.indexOf('_') == 0) {
								RetryStr = RetryStr.substring(1);
							}
						}
						try {
							DebugLog.v("MeditPlayer", "PathChange:" + RetryStr);
							assetFd = parent_context.getAssets().openFd(RetryStr);
							mp.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
							assetFd.close();
							// Unlike the asynchronous file path, the asset path prepares synchronously.
							mp.prepare();
						} catch (IOException e2) {
							e2.printStackTrace();
							if (assetFd != null) try { assetFd.close(); } catch (IOException e3) { }
							// On failure, movie and empty are left unchanged.
							return;
						}
					}
					movie = this._bVideo;
					if (movie) {
						InitVideoView();
					}
					empty = false;
				}
			}.run();
			return;
		}
		CreateMediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		movie = video;
		if (movie) InitVideoView();
		empty = false;
	}

	/** A new player in place of the old one. */
	void CreateMediaPlayer() {
		Release();
		mp = new MediaPlayer();
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer p) {
				prepear_flag = true;
				Layout();
				if (play) mp.start();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer p) {
				play = false;
				if (movie) {
					ActivityGroupActivity.m_Layout.removeView(view);
					player.fragment.MovieEnd(handle);
				}
			}
		});
		mp.setLooping(loop);
		ApplyVolume();
	}

	void InitVideoView() {
		view = new SurfaceView(parent_context);
		// Over the game's GL surface.
		view.setZOrderMediaOverlay(true);
		view.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				if (mp != null) mp.setDisplay(holder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mp != null) mp.setDisplay(null);
			}
		});
	}

	void Play(boolean fullScreen) {
		play = true;
		this.fullScreen = fullScreen;
		if (movie && view.getParent() == null) ActivityGroupActivity.m_Layout.addView(view);
		Layout();
		if (prepear_flag) mp.start();
	}

	void Pause() {
		play = false;
		if (IsPlay()) mp.pause();
	}

	void Resume() {
		Play(fullScreen);
	}

	/** The next Play starts from the beginning. */
	void Stop() {
		play = false;
		if (prepear_flag) {
			if (mp.isPlaying()) mp.pause();
			mp.seekTo(0);
		}
		ActivityGroupActivity.m_Layout.removeView(view);
	}

	void Seek(int msec) {
		if (prepear_flag) mp.seekTo(msec);
	}

	boolean IsPlay() {
		return prepear_flag && mp.isPlaying();
	}

	/** The volume heard is the handle's times the master volume. */
	void ApplyVolume() {
		if (mp != null) mp.setVolume(volume * player.master, volume * player.master);
	}

	/** Places the movie at SetVideoLayout's box (or the whole layout), scaled by the resize type. */
	void Layout() {
		if (view == null) return;
		FrameLayout parent = ActivityGroupActivity.m_Layout;
		int l = fullScreen ? 0 : x, t = fullScreen ? 0 : y;
		int w = fullScreen ? parent.getWidth() : width, h = fullScreen ? parent.getHeight() : height;
		int vw = prepear_flag ? mp.getVideoWidth() : 0, vh = prepear_flag ? mp.getVideoHeight() : 0;
		if (autoResize && vw > 0 && vh > 0 && (resizeType == 1 || resizeType == 2)) {
			// 1: the whole movie inside the box, 2: the box filled; both keep the movie's shape.
			float s = resizeType == 1 ? Math.min((float) w / vw, (float) h / vh) : Math.max((float) w / vw, (float) h / vh);
			l += (w - Math.round(vw * s)) / 2;
			t += (h - Math.round(vh * s)) / 2;
			w = Math.round(vw * s);
			h = Math.round(vh * s);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.leftMargin = l;
		lp.topMargin = t;
		view.setLayoutParams(lp);
	}

	/** Drops the player and the movie's view. */
	void Release() {
		play = false;
		prepear_flag = false;
		empty = true;
		movie = false;
		ActivityGroupActivity.m_Layout.removeView(view);
		view = null;
		if (mp != null) mp.release();
		mp = null;
	}
}
