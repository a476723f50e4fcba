package jp.daldabex;

import android.util.Log;

/**
 * Debug logging, on while the app is debuggable (set by AppLog.init); d is AppLog's.
 */
public class DebugLog extends AppLog {
	public static boolean isDebug = false;

	public static void w(String tag, String msg) {
		if (isDebug) Log.w(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug) Log.v(tag, msg);
	}

	public static void v(String msg) {
		v("DebugLog", msg);
	}
}
