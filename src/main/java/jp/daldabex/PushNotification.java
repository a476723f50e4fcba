/*
 * A second GCM service, registered under MainFragment.SENDER_ID, that only logs each callback and
 * never builds a notification. In onUnregistered the server-registration check adds one more log
 * line but changes nothing else.
 */
package jp.daldabex;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * プッシュ通知クラス<p>
 */
public class PushNotification extends GCMBaseIntentService
{
	public PushNotification()
	{
		super(MainFragment.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "Device registered: regId = "+registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "Device unregistered");
		if(!GCMRegistrar.isRegisteredOnServer(context))
		{
			AppLog.d("GCMIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		AppLog.d("GCMIntentService", "Received message");
	}

	@Override
	protected void onDeletedMessages(Context context, int total)
	{
		AppLog.d("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId)
	{
		AppLog.d("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		AppLog.d("GCMIntentService", "Received recoverable error: " + errorId);

		// The base class's return value is passed on unchanged, so the library keeps its own
		// choice of whether to retry after the error.
		return super.onRecoverableError(context, errorId);
	}
}
