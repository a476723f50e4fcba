package jp.daldabex;

import android.content.Context;
import android.widget.Button;

/** The close button over a web view: a plain button with a word on it. */
public class CloseButton extends Button {
	public CloseButton(Context context) {
		super(context);
		setText("Close");
	}
}
