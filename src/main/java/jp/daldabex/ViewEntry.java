package jp.daldabex;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/** One view that SubViewFragment lays over the game, with its place in the layer. */
public class ViewEntry {
	public int id;
	public View view;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean isTextView;

	/** Keeps the place; once the view exists, applies it on the UI thread. */
	public void setLayout(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		final View v = view;
		if (v != null) {
			v.post(new Runnable() {
				public void run() {
					v.setLayoutParams(params());
				}
			});
		}
	}

	/** Puts the view into the layer at the kept place. */
	public void attach(Activity activity, FrameLayout layout) {
		layout.addView(view, params());
	}

	private FrameLayout.LayoutParams params() {
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
		p.leftMargin = x + SubViewFragment.offsetX;
		p.topMargin = y + SubViewFragment.offsetY;
		return p;
	}
}
