package jp.daldabex;

import android.content.Context;
import android.content.Intent;

/**
 * プッシュ通知クラス<p>
 */
public class PushNotification extends com.google.android.a.a
{
	public PushNotification()
	{
		// The sender id comes from MainFragment, unlike the literal passed in GCMIntentService.
		super(MainFragment.SENDER_ID);
	}

	@Override
	protected void c(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "Device registered: regId = "+registrationId);
	}

	@Override
	protected void d(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "Device unregistered");
		// This only logs; the callback does nothing else whichever way the check goes.
		if(!com.google.android.a.c.f(context))
		{
			AppLog.d("GCMIntentService", "Ignoring unregister callback");
		}
	}

	@Override
	protected void a(Context context, Intent intent)
	{
		AppLog.d("GCMIntentService", "Received message");
	}

	@Override
	protected void a(Context context, int total)
	{
		AppLog.d("GCMIntentService", "Received deleted messages notification");
	}

	@Override
	public void b(Context context, String errorId)
	{
		AppLog.d("GCMIntentService", "Received error: " + errorId);
	}

	@Override
	protected boolean a(Context context, String errorId)
	{
		AppLog.d("GCMIntentService", "Received recoverable error: " + errorId);

		// Logs first, then returns the superclass result unchanged.
		return super.a(context, errorId);
	}
}
