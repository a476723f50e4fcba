/*
 * Turns incoming push messages into a status-bar notification that opens SplashActivity, and only
 * logs registration, unregistration and errors. onMessage reads the "message" extra and builds the
 * notification, adding a large icon on Jelly Bean and later. It posts the notification only when
 * the screen is off or the app's process is not in the foreground, so someone already using the
 * app sees none.
 */
package jp.daldabex;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.square_enix.android_googleplay.valkyriejp.R;

public class GCMIntentService extends GCMBaseIntentService
{
	public GCMIntentService()
	{
		// The sender id is handed to the base service as this literal string.
		super("SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "onRegisted registrationId:"+registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		AppLog.d("GCMIntentService", "onUnregistered registrationId:"+registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		Bundle extras = null;
		NotificationManager notificationManager = null;
		Intent notifyIntent = null;
		PendingIntent contentIntent = null;

		extras = intent.getExtras();
		// A message with no extras is dropped without any notification.
		if(extras == null)return;

		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		notifyIntent = new Intent(this, SplashActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// With request code 0 and FLAG_UPDATE_CURRENT, every message reuses one PendingIntent
		// rather than creating a new one.
		contentIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.bigicon);

		NotificationCompat.Builder builder = null;
		// The two branches differ only in the large icon, which is set on API 16 and above.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			builder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.smallicon)
							.setLargeIcon(largeIcon)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(extras.getString("message"))
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(contentIntent)
							.setAutoCancel(true);

		}else
		{
			builder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.smallicon)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(extras.getString("message"))
							.setDefaults(Notification.DEFAULT_ALL)
							.setContentIntent(contentIntent)
							.setAutoCancel(true);
		}

		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		// isInteractive is used from API 20; older devices fall back to isScreenOn.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{
			isScreenOn = powerManager.isInteractive();
		}else
		{
			isScreenOn = powerManager.isScreenOn();
		}
		if(isScreenOn == false)
		{
			// A fixed id means a new message replaces any earlier notification still shown, and
			// auto-cancel removes it once tapped.
			notificationManager.notify(123456789, builder.build());
			return;
		}
		if(isAppInForeground(context) == false)
		{
			notificationManager.notify(123456789, builder.build());
		}
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		AppLog.e("GCMIntentService", "onError errorId:"+errorId);
	}

	/**
	 * アプリがフォアグランドかどうかの判定。<p>
	 * @return true:起動中
	 */
	public boolean isAppInForeground(Context context)
	{
		ActivityManager am =
				(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the process named after the package counts, and only IMPORTANCE_FOREGROUND; if that
		// process reports IMPORTANCE_VISIBLE, this returns false and the notification is posted.
		for(ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses())
		{
			if(process.processName.equals(context.getPackageName()))
			{
				if(process.importance ==
						ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					return true;
				}
			}
		}
		return false;
	}
}
