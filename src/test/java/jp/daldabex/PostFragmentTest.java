/*
 * Checks PostFragment's sharing and screenshot calls against a package manager where apps are
 * installed per test. Sharing calls open a web link when the target app is missing and the app's
 * own link scheme once it is present; tweets are started for result with request code 3331, and
 * their result sets a tweet state the test reads back. Screenshots are written only once external
 * storage permission is granted, and are scaled and encoded into the external files directory. The
 * static surface size is zeroed after each test.
 */
package jp.daldabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

public class PostFragmentTest extends AppTestBase {
	static final String BACK = "backScheme=sample.scheme://sample.host.example/appopen";

	PostFragment post() {
		// The fragment is looked up by the tag it was added with, not through a static.
		return (PostFragment) activity.getFragmentManager().findFragmentByTag("LT_PostFragment");
	}

	ShadowPackageManager pm() {
		return shadowOf(activity.getPackageManager());
	}

	String next() {
		// Data string of the next plain-started activity; fails with a NullPointerException if
		// nothing was started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	Intent tweet() {
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3331, r.requestCode);
		return r.intent;
	}

	/**
	 * Installs pkg so it counts as present and returns a ResolveInfo for its activity name with
	 * the given launch mode; the caller decides which intent, if any, it answers.
	 */
	ResolveInfo app(String pkg, String name, int mode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pm().installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.applicationInfo = pi.applicationInfo;
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = name;
		ri.activityInfo.launchMode = mode;
		return ri;
	}

	@After
	public void forgetSize() {
		GLRenderer.mWidth = GLRenderer.mHeight = 0;
	}

	@Test
	public void sharesThroughAppsOrTheirSites() {
		PostFragment p = post();
		p.callLine("a b&c");
		// Text is form-encoded into the link: the space becomes + and & becomes %26.
		assertEquals("http://line.me/R/msg/text/?a+b%26c", next());
		p.callLine2("a", "s.png");
		assertEquals("http://line.me/R/msg/text/?a", next());
		p.callFacebook("a");
		assertEquals("https://ja-jp.facebook.com/", next());
		p.callTwitter("a b");
		assertEquals("http://twitter.com/intent/tweet?text=a+b", tweet().getDataString());
		p.callTwitter2("a", "s.png");
		// With the posting app absent, the image tweet opens that app's store page instead.
		assertEquals("https://play.google.com/store/apps/details?id=com.twitter.android&hl=ja", tweet().getDataString());
		p.openLobiCommunity("g1");
		assertEquals("https://web.lobi.co/special/community-lp/g1?" + BACK, next());

		// Installing the three packages, with no activities registered, is enough to switch their
		// calls to app links.
		for (String pkg : new String[] {"jp.naver.line.android", "com.facebook.katana", "com.twitter.android"}) app(pkg, "A", 0);
		// The community app counts only once its launcher entry resolves; its link keeps the same
		// backScheme parameter.
		pm().addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.kayac.nakamap"), app("com.kayac.nakamap", "L", 0));
		p.callLine("a b");
		assertEquals("line://msg/text/a+b", next());
		p.callLine2("a", "s.png");
		// The image path is the external files directory plus the file name, appended directly
		// after the image prefix.
		assertEquals("line://msg/image" + activity.getExternalFilesDir(null).getPath() + "/s.png", next());
		p.callFacebook("a");
		assertEquals("facebook://facebook.com/inbox", next());
		p.callTwitter("a b");
		assertEquals("twitter://post?message=a+b", tweet().getDataString());
		p.openLobiCommunity("g1");
		assertEquals("lobi://game_community?gameId=g1&" + BACK, next());

		p.callMailer("a@b.c", "T", "body");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:", i.getDataString());
		assertArrayEquals(new String[] {"a@b.c"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("T", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void tweetWithImagePicksTwitterAndKeepsState() {
		PostFragment p = post();
		// Startup's started activities are cleared so the null check below sees only this call.
		shadowOf(activity).clearNextStartedActivities();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// A text share resolves only to another package here.
		pm().addResolveInfoForIntent(share, app("com.other", "O", 0));
		app("com.twitter.android", "A", 0);
		// With the posting app installed but none of its activities answering the share, nothing
		// is started.
		p.callTwitter2("hi", "s.png");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		// Once its activity C answers the share, C is targeted directly, with the text and the
		// file as the stream.
		pm().addResolveInfoForIntent(share, app("com.twitter.android", "C", ActivityInfo.LAUNCH_SINGLE_TASK));
		p.callTwitter2("hi", "s.png");
		Intent i = tweet();
		assertEquals(new ComponentName("com.twitter.android", "C"), i.getComponent());
		assertEquals("hi", i.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse(activity.getExternalFilesDir(null).getPath() + "/s.png"), i.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(0, p.getTweetState());
		// a single-task Twitter answers cancel even when the tweet went out
		activity.onActivityResult(3331, Activity.RESULT_CANCELED, null);
		assertEquals(1, p.getTweetState());
		// A new tweet resets the state to 0.
		p.callTwitter("hi");
		assertEquals(0, p.getTweetState());
		activity.onActivityResult(3331, Activity.RESULT_CANCELED, null);
		// For this tweet a cancel gives 2, and a later OK gives 1.
		assertEquals(2, p.getTweetState());
		activity.onActivityResult(3331, Activity.RESULT_OK, null);
		assertEquals(1, p.getTweetState());
	}

	@Test
	public void screenshotsScaledAndEncoded() throws Exception {
		PostFragment p = post();
		GLRenderer.mWidth = 2048;
		GLRenderer.mHeight = 1536;
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2048, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Without WRITE_EXTERNAL_STORAGE both calls return 0.
		assertEquals(0, p.CaptureScreenShot("a.jpg", 0));
		assertEquals(0, p.SaveScreenShot("b.png", png.toByteArray(), 1));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(1, p.CaptureScreenShot("a.jpg", 0));
		// A 2048 by 1536 surface is saved at half size, 1024 by 768; 0xFF is a JPEG's first byte.
		assertFile("a.jpg", 0xFF, 1024, 768);
		assertEquals(1, p.CaptureScreenShot("a.png", 5));
		// With the .png name the file starts with 0x89, a PNG's first byte.
		assertFile("a.png", 0x89, 1024, 768);
		assertEquals(1, p.SaveScreenShot("b.png", png.toByteArray(), 1));
		// The 2048 by 2 image is scaled to width 1024, and its height to 2 × 1024 / 2048 = 1.
		assertFile("b.png", 0x89, 1024, 1);
		assertEquals(1, p.SaveScreenShot("b.jpg", png.toByteArray(), 0));
		assertFile("b.jpg", 0xFF, 1024, 1);
		// Bytes that decode to no image give 0.
		assertEquals(0, p.SaveScreenShot("c.png", new byte[] {1, 2, 3}, 1));
	}

	void assertFile(String name, int magic, int w, int h) throws Exception {
		// Files are read from the app's external files directory, where both calls write.
		byte[] b = Files.readAllBytes(new File(activity.getExternalFilesDir(null), name).toPath());
		assertEquals(magic, b[0] & 0xFF);
		Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
		assertEquals(w, bmp.getWidth());
		assertEquals(h, bmp.getHeight());
	}
}
