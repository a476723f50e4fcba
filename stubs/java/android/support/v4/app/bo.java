// Stand-in for the support library's notification builder under its short name
// android.support.v4.app.bo; it hands each call on to support-compat's NotificationCompat.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class bo {
	private final NotificationCompat.Builder builder;

	public bo(Context context) {
		builder = new NotificationCompat.Builder(context);
	}

	/** Small icon. */
	public bo a(int icon) {
		builder.setSmallIcon(icon);
		return this;
	}

	/** Large icon. */
	public bo a(Bitmap icon) {
		builder.setLargeIcon(icon);
		return this;
	}

	/** Title. */
	public bo a(CharSequence title) {
		builder.setContentTitle(title);
		return this;
	}

	/** Text. */
	public bo b(CharSequence text) {
		builder.setContentText(text);
		return this;
	}

	/** Defaults (sound, vibration, lights). */
	public bo b(int defaults) {
		builder.setDefaults(defaults);
		return this;
	}

	/** Content intent. */
	public bo a(PendingIntent intent) {
		builder.setContentIntent(intent);
		return this;
	}

	/** Auto-cancel. */
	public bo b(boolean autoCancel) {
		builder.setAutoCancel(autoCancel);
		return this;
	}

	/** Build. */
	public Notification a() {
		return builder.build();
	}
}
