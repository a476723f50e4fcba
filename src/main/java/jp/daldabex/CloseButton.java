package jp.daldabex;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

/** The close button over a web view: a plain button with a word on it, in the layer's top right corner. */
public class CloseButton extends Button {
	public CloseButton(Context context) {
		super(context);
		setText("Close");
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}
