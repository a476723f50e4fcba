// Stand-in for the push (GCM) client library's base intent service, known under its short name
// com.google.android.a.a. It hands each push intent on: a registration to c (registered) or d
// (unregistered), or its error to b (a recoverable one is first offered to a(Context, String));
// a received message to a(Context, Intent), or, for deleted messages, their count to
// a(Context, int). The action and extra names are those of the push protocol.
package com.google.android.a;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class a extends IntentService {
	static final String PREFS = "push";
	static final String REGISTRATION_ID = "registration_id";

	protected a(String senderId) {
		super("push-" + senderId);
	}

	protected abstract void c(Context context, String registrationId);

	protected abstract void d(Context context, String registrationId);

	protected abstract void a(Context context, Intent intent);

	protected abstract void b(Context context, String errorId);

	protected void a(Context context, int total) {
	}

	/**
	 * A recoverable error (SERVICE_NOT_AVAILABLE): true holds it back from b, as one to retry; no
	 * push server is served here, so no retry follows.
	 */
	protected boolean a(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String id = intent.getStringExtra(REGISTRATION_ID);
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (id != null) {
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(REGISTRATION_ID, id).commit();
				c(this, id);
			} else if (unregistered != null) {
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(REGISTRATION_ID).commit();
				d(this, unregistered);
			} else if (error != null) {
				if (!"SERVICE_NOT_AVAILABLE".equals(error) || !a(this, error)) b(this, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				a(this, total == null ? 0 : Integer.parseInt(total));
			} else {
				a(this, intent);
			}
		}
	}
}
