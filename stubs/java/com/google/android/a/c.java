// Stand-in for the push (GCM) client library's registrar, known under its short name
// com.google.android.a.c: f(Context) answers whether the device holds a registration from the
// push server (kept by the base service com.google.android.a.a).
package com.google.android.a;

import android.content.Context;

public final class c {
	private c() {
	}

	public static boolean f(Context context) {
		return context.getSharedPreferences(a.PREFS, Context.MODE_PRIVATE).contains(a.REGISTRATION_ID);
	}
}
