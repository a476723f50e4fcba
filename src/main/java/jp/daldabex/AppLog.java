package jp.daldabex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging for the app. Nothing is written unless the app is debuggable: AppLog.init sets the one
 * switch, which DebugLog follows too.
 */
public class AppLog {
	public static boolean enabled = false;

	public static void init(Context context) {
		enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		DebugLog.isDebug = enabled;
	}

	public static void d(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled) Log.e(tag, msg);
	}

	public static void log(String tag, String msg) {
		if (enabled) Log.v(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void debug(String msg) {
		d("AppLog", msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
