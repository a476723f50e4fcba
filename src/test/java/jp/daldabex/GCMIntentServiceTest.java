/*
 * Checks when GCMIntentService turns a received push message into a notification. app sets whether
 * the screen is on and how important the app's only running process is, and push runs the service
 * on a message and returns what the notification manager then holds. Screen off, or the app not in
 * front, gives one notification; screen on with the app in front, or a message with no text extra,
 * gives none.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends AppTestBase {
	List<Notification> push(Intent message) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications from an earlier push are removed so each call counts only its own.
		nm.cancelAll();
		// The service is created and its intent handled on this thread, so anything it posts is
		// present when this returns.
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		return shadowOf(nm).getAllNotifications();
	}

	void app(boolean screenOn, int importance) {
		shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
		RunningAppProcessInfo p = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
		p.importance = importance;
		// The process list holds only this app, so its importance alone decides whether the app
		// counts as in front.
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));
	}

	@Test
	public void messagePostsANotificationUnlessTheScreenIsOnWithTheAppInFront() {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Event starts");
		app(false, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		List<Notification> posted = push(message);
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Event starts", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens SplashActivity, the launch screen, not the game activity
		// directly.
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		app(true, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertTrue(push(message).isEmpty());
		app(true, RunningAppProcessInfo.IMPORTANCE_CACHED);
		assertEquals(1, push(message).size());
		app(false, RunningAppProcessInfo.IMPORTANCE_CACHED);
		// This intent has no message extra, so nothing is posted even with the screen off.
		assertTrue(push(new Intent("com.google.android.c2dm.intent.RECEIVE")).isEmpty());
	}
}
