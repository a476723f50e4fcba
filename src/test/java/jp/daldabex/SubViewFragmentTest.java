/*
 * Drives the layer of views over the game through the SubViewFragment singleton: web pages,
 * editable text fields, a camera preview, a close button, a custom tab and an FPS label. Creation,
 * removal and layout changes are checked only after idle() has run the main looper, where their
 * view work lands. Engine callbacks are read back from the calls Engine recorded. The @After step
 * zeros the renderer's static size, so the next test starts from a zero size.
 */
package jp.daldabex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

public class SubViewFragmentTest extends AppTestBase {
	static final String URL = "http://127.0.0.1/a";

	@After
	public void resetRenderer() {
		GLRenderer.mWidth = 0;
		GLRenderer.mHeight = 0;
	}

	SubViewFragment f() {
		return SubViewFragment.getInstance();
	}

	SubWebView web(int id) {
		// Casts without a check, so only ids created as web views may be passed.
		return (SubWebView) f().findViewEntry(id).view;
	}

	void text(int id, String tx, boolean autoClear) {
		createText(id, tx, autoClear);
		idle();
	}

	/**
	 * Leaves out idle(), so the engine-thread test can call it and leave running the looper to
	 * onEngineThread.
	 */
	void createText(int id, String tx, boolean autoClear) {
		// Only id, text and autoClear vary; the hint, colours and IME_ACTION_DONE stay fixed for
		// every field the tests make.
		f().CreateTextView(id, 0, 0, 0, 1, 2, 30, 40, tx, "hint", "", 12, 0xff000000, 0xff888888, EditorInfo.IME_ACTION_DONE, autoClear);
	}

	@Test
	public void webViewLoadsUrlAssetLocalFileAndData() {
		// Ids 2 and 3 are bare names: w.html resolves to the bundled asset folder, while
		// none.html, which has no asset, falls back to the _Data folder under LocalData_Path.
		f().CreateWebView(1, URL, 0, 0, 10, 10, "ua", false);
		f().CreateWebView(2, "w.html", 0, 0, 10, 10, null, false);
		f().CreateWebView(3, "none.html", 0, 0, 10, 10, null, false);
		f().CreateWebView_Data(4, "<b>x</b>", 0, 0, 10, 10, "UTF-8");
		idle();
		assertEquals(URL, shadowOf(web(1)).getLastLoadedUrl());
		assertEquals("ua", web(1).getSettings().getUserAgentString());
		assertEquals("file:///android_asset/Data/w.html", shadowOf(web(2)).getLastLoadedUrl());
		assertEquals(MainFragment.LocalData_Path + "/_Data/none.html", shadowOf(web(3)).getLastLoadedUrl());
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(web(4)).getLastLoadDataWithBaseURL();
		assertEquals("<b>x</b>", d.data);
		assertEquals("UTF-8", d.encoding);
		// No loading dialog, since each CreateWebView call passed false and CreateWebView_Data
		// takes no such flag.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loadingDialogWithAndWithoutCancel() {
		// The final true opens a progress dialog whose negative button sends OnWebViewCancel to
		// the engine.
		f().CreateWebView(1, URL, 0, 0, 10, 10, null, true);
		idle();
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, Engine.named("OnWebViewCancel").size());
		f().HideLoadingDialog();
		f().CreateWebView_Data(2, "x", 0, 0, 10, 10, "UTF-8");
		// A dialog made by CreateLoadingDialog alone has its cancel button hidden.
		f().CreateLoadingDialog();
		idle();
		d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		shadowOf(web(2)).getWebViewClient().onPageFinished(web(2), "x");
		// After onPageFinished the dialog is expected to close within two seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(d.isShowing());
	}

	@Test
	public void backWalksHistoryThenCancels() {
		f().CreateWebView(1, URL, 0, 0, 10, 10, null, false);
		idle();
		SubWebView w = web(1);
		// Two history entries, so the first back press can go back one page and the second finds
		// none left.
		shadowOf(w).pushEntryToHistory(URL);
		shadowOf(w).pushEntryToHistory(URL + "b");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// WebView hands keys to its engine, which calls the listener on a device
		View.OnKeyListener l = ReflectionHelpers.getField(ReflectionHelpers.getField(w, "mListenerInfo"), "mOnKeyListener");
		// Consumed either way; with history it calls goBack and sends nothing to the engine.
		assertTrue(l.onKey(w, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertNull(Engine.last("OnWebViewCancel"));
		// With no page to go back to, the back key becomes a cancel sent to the engine.
		assertTrue(l.onKey(w, KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, Engine.named("OnWebViewCancel").size());
	}

	@Test
	public void moveAlphaVisibleRemoveCookiesCloseButton() {
		// The offset applies to later moves: y 60 with offset -48 gives top margin 12, and x 5
		// with offset 0 stays 5.
		SubViewFragment.SetOffset(0, -48);
		f().CreateWebView(1, URL, 0, 0, 10, 10, null, false);
		idle();
		SubWebView w = web(1);
		f().MoveWebView(1, 5, 60, 70, 80);
		f().SetViewAlpha(1, 0.5f);
		idle();
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) w.getLayoutParams();
		assertArrayEquals(new int[] {5, 12, 70, 80}, new int[] {p.leftMargin, p.topMargin, p.width, p.height});
		assertEquals(0.5f, w.getAlpha(), 0);
		f().SetVisible(1, false);
		assertEquals(View.INVISIBLE, w.getVisibility());
		// Id -1 addresses the whole layer rather than one view.
		f().SetVisible(-1, false);
		assertEquals(View.INVISIBLE, f().layout.getVisibility());
		f().SetVisible(-1, true);
		assertEquals(View.VISIBLE, f().layout.getVisibility());
		f().RemoveWebView(1);
		idle();
		assertNull(w.getParent());
		// Removal detaches the view and also drops its entry, so the id is free again.
		assertNull(f().findViewEntry(1));

		CookieManager cm = CookieManager.getInstance();
		cm.setCookie(URL, "a=b");
		f().RemoveAllCookies();
		assertNull(cm.getCookie(URL));

		f().HideCloseBtn();
		f().AddCloseBtn();
		idle();
		CloseButton b = f().closeButton;
		assertSame(f().layout, b.getParent());
		// Its own size in the layer's top right corner, so taps elsewhere reach the pages.
		assertArrayEquals(new int[] {f().layout.getWidth(), 0}, new int[] {b.getRight(), b.getTop()});
		assertTrue(b.getWidth() < f().layout.getWidth() / 2 && b.getHeight() < f().layout.getHeight() / 2);
		// Clicking the button is one more cancel path, giving the same engine call as the dialog
		// button and the back key.
		b.performClick();
		assertEquals(1, Engine.named("OnWebViewCancel").size());
		f().HideCloseBtn();
		idle();
		assertEquals(View.INVISIBLE, b.getVisibility());
	}

	@Test
	public void textViewStringsAndAutoClear() {
		text(5, "abc", true);
		// Creating again on an id that already holds a field keeps the first text.
		text(5, "zzz", true);
		assertEquals("abc", f().GetTextViewString(5));
		f().SetTextViewString(5, "def");
		// Id 9 has no field, yet its string is stored and read back, and the no-argument getter
		// then gives ghi.
		f().SetTextViewString(9, "ghi");
		idle();
		assertEquals("def", f().GetTextViewString(5));
		assertEquals("ghi", f().GetTextViewString(9));
		assertEquals("ghi", f().GetTextViewString());
		text(6, "x", false);
		EditTextView t = (EditTextView) f().findViewEntry(5).view;
		f().RemoveTextView(5);
		idle();
		assertNull(t.getParent());
		// Removing a field reports its final text to the engine.
		assertEquals("TextViewEdit(5, def, false)", Engine.last("TextViewEdit"));
		// After removal the id can be created again with new text.
		text(5, "again", true);
		assertEquals("again", f().GetTextViewString(5));
		// With no id, every entry and every child of the layer goes.
		f().RemoveTextView();
		idle();
		assertTrue(f().viewEntries.isEmpty());
		assertEquals(0, f().layout.getChildCount());
	}

	@Test
	public void editingEndsWithTextAtEngine() {
		text(5, "abc", false);
		EditTextView t = (EditTextView) f().findViewEntry(5).view;
		// A touch down starts editing on both the field and the fragment.
		t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(t.editing && f().textEditing);
		t.setText("typed");
		// DONE ends editing: the typed text goes to the engine and the field is hidden.
		t.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertEquals("TextViewEdit(5, typed, false)", Engine.last("TextViewEdit"));
		assertFalse(t.editing || f().textEditing);
		assertEquals(View.INVISIBLE, t.getVisibility());
		t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// A back key seen before the IME also ends editing and sends a second TextViewEdit.
		t.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, Engine.named("TextViewEdit").size());
		assertFalse(f().textEditing);
	}

	@Test
	public void cameraAsksPermissionStartsStopsAndIsRemoved() {
		f().CreateCameraView(7, 0, 0, 40, 30);
		idle();
		CameraView c = (CameraView) f().findViewEntry(7).view;
		f().StartCameraView(7);
		// Without the CAMERA grant, Start opens no camera and asks for the permission instead.
		assertNull(c.camera);
		assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		f().StartCameraView(7);
		Camera cam = c.camera;
		assertTrue(shadowOf(cam).isPreviewing());
		// The preview is drawn into the view's own surface holder.
		assertSame(c.getHolder(), shadowOf(cam).getPreviewDisplay());
		f().StopCameraView(7);
		assertTrue(shadowOf(cam).isReleased());
		f().StartCameraView(7);
		cam = c.camera;
		// Removing a view whose camera is running releases that camera too.
		f().RemoveCameraView(7);
		idle();
		assertTrue(shadowOf(cam).isReleased());
		assertNull(c.getParent());
		assertNull(f().findViewEntry(7));
	}

	@Test
	public void customTabIntent() {
		f().OpenChromeCustomTab("https://127.0.0.1/x");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.parse("https://127.0.0.1/x"), i.getData());
		// The toolbar colour is fixed at opaque blue and the page title is shown.
		assertEquals(0xff0000ff, i.getIntExtra(CustomTabsIntent.EXTRA_TOOLBAR_COLOR, 0));
		assertEquals(CustomTabsIntent.SHOW_PAGE_TITLE, i.getIntExtra(CustomTabsIntent.EXTRA_TITLE_VISIBILITY_STATE, -1));
	}

	@Test
	public void fpsViewOnlyWhileLoggingAndCountsFrames() {
		AppLog.enabled = false;
		f().CreateFPSTextView();
		// With logging off, no label is made.
		assertNull(SubViewFragment.fps_view);
		AppLog.enabled = DebugLog.isDebug = true;
		f().CreateFPSTextView();
		idle();
		FpsView v = SubViewFragment.fps_view;
		assertNotNull(v.getParent());
		GLRenderer r = new GLRenderer(activity);
		GL10 gl = GLRendererTest.GL;
		// 20 frames a second: the first second shows the 20 drawn in it.
		r.onDrawFrame(gl);
		// The frame before the loop is drawn at time zero; the twenty after it, 50 ms apart, end
		// exactly at the one-second mark.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			r.onDrawFrame(gl);
		}
		idle();
		assertEquals("20 fps", v.getText().toString());
		// The label stays at its stored posX.
		assertEquals(v.posX, v.getX(), 0);
	}

	/** Runs r as the engine does, off the UI thread, then what it posted. */
	void onEngineThread(final Runnable r) throws Exception {
		// A one-slot array carries a throwable out of the thread, because the inner class cannot
		// assign a local variable.
		final Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try { r.run(); } catch (Throwable e) { thrown[0] = e; }
			}
		});
		t.start();
		// Joining first means everything the thread posted is queued before idle() runs it.
		t.join();
		// Rethrown on the test thread, so a failure on the worker fails the test rather than being
		// lost with the thread.
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
		idle();
	}

	@Test
	public void engineThreadCallsWaitForTheUiThread() throws Exception {
		onEngineThread(new Runnable() {
			public void run() {
				createText(8, "a", false);
				// OutAreaTouch is only checked not to throw when called off the UI thread.
				SubViewFragment.OutAreaTouch();
			}
		});
		text(5, "old", false);
		onEngineThread(new Runnable() {
			// Remove, create and hide on one id from one worker run must land in that order: the
			// surviving view is the new, attached and hidden one.
			public void run() {
				f().RemoveTextView(5);
				createText(5, "new", false);
				f().SetVisible(5, false);
			}
		});
		EditTextView t = (EditTextView) f().findViewEntry(5).view;
		assertEquals("new", t.getText().toString());
		assertSame(f().layout, t.getParent());
		assertEquals(View.INVISIBLE, t.getVisibility());
	}
}
