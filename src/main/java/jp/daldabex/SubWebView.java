package jp.daldabex;

import android.content.Context;
import android.webkit.WebView;

/** The web view SubViewFragment lays over the game. */
public class SubWebView extends WebView {
	ViewEntry entry;

	public SubWebView(SubViewFragment fragment, Context context) {
		super(context);
	}
}
