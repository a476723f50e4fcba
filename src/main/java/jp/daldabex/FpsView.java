package jp.daldabex;

import android.content.Context;
import android.os.SystemClock;
import android.widget.TextView;

/** Shows the frames per second at x = posX; GLRenderer counts each frame. */
public class FpsView extends TextView {
	public int posX;
	private int frames;
	private long start;

	public FpsView(Context context) {
		super(context);
	}

	/** Counts a frame; once a second shows the rate on the UI thread. */
	public void frame() {
		long now = SystemClock.uptimeMillis();
		// The frame that starts the clock is not counted: each second shows the frames drawn in it.
		if (start == 0) {
			start = now;
			return;
		}
		frames++;
		if (now - start >= 1000) {
			final long fps = frames * 1000L / (now - start);
			frames = 0;
			start = now;
			post(new Runnable() {
				public void run() {
					setX(posX);
					setText(fps + " fps");
				}
			});
		}
	}
}
