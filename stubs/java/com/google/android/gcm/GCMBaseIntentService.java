// Stand-in for the push (GCM) client library's base intent service. It hands each push intent on:
// a registration to onRegistered or onUnregistered, or its error to onError (a recoverable one is
// first offered to onRecoverableError); a received message to onMessage, or, for deleted messages,
// their count to onDeletedMessages. The action and extra names are those of the push protocol.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String PREFS = "push";
	static final String REGISTRATION_ID = "registration_id";

	protected GCMBaseIntentService(String senderId) {
		super("push-" + senderId);
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * A recoverable error (SERVICE_NOT_AVAILABLE): true holds it back from onError, as one to retry;
	 * no push server is served here, so no retry follows.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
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
				onRegistered(this, id);
			} else if (unregistered != null) {
				getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(REGISTRATION_ID).commit();
				onUnregistered(this, unregistered);
			} else if (error != null) {
				if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(this, error)) onError(this, error);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				onDeletedMessages(this, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(this, intent);
			}
		}
	}
}
