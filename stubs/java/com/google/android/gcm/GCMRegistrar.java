// Stand-in for the push (GCM) client library's registrar: isRegisteredOnServer answers whether the
// device holds a registration from the push server (kept by the base service GCMBaseIntentService).
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
	private GCMRegistrar() {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(GCMBaseIntentService.PREFS, Context.MODE_PRIVATE).contains(GCMBaseIntentService.REGISTRATION_ID);
	}
}
