/*
 * Drives the app's GLRenderer, taken from the main fragment's surface view, with a GL10 proxy that
 * answers every call with null. One test checks that the engine's init runs once across two frames
 * after a size change and that frames are slowed to the engine's rate; the other checks glyph
 * widths and the bitmaps RendFont returns. The static surface size is zeroed after each test.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import engine.Engine;

public class GLRendererTest extends AppTestBase {
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
		public Object invoke(Object proxy, Method method, Object[] args) {
			return null;
		}
	});

	GLRenderer renderer() {
		// The renderer is read from the surface view's private mRenderer field, the one the view
		// draws with.
		return ReflectionHelpers.getField(MainFragment.instance.mGLSurfaceView, "mRenderer");
	}

	@After
	public void forgetSize() {
		GLRenderer.mWidth = GLRenderer.mHeight = 0;
	}

	@Test
	public void initOnceThenFramesPacedByEngineRate() {
		GLRenderer r = renderer();
		r.onSurfaceChanged(GL, 600, 1000);
		r.onDrawFrame(GL);
		long t = System.nanoTime();
		r.onDrawFrame(GL);
		t = System.nanoTime() - t;
		// The engine receives 1000, 600 from a surface 600 wide and 1000 tall: height first.
		assertEquals(Arrays.asList("mainInit(1000, 600)"), Engine.named("mainInit"));
		assertEquals(2, Engine.named("mainRend").size());
		// 90% of 1/60 s
		assertTrue(t + " ns", t > 14_500_000 && t < 500_000_000);
	}

	@Test
	public void glyphWidthAndCoverage() {
		GLRenderer r = renderer();
		r.onDrawFrame(GL);
		int w = r.GetFontInfo(0, 24, 'W')[0];
		assertTrue(w > r.GetFontInfo(1, 24, 'i')[0]);
		byte[] b = r.RendFont(0, 24, 'W');
		// left starts past the last column and right before the first, so any inked pixel moves
		// both.
		int left = 32, right = -1;
		// The glyph is a 32 by 32 byte grid read row by row, so i % 32 is the column.
		for (int i = 0; i < 32 * 32; i++) {
			if (b[i] == 0) continue;
			left = Math.min(left, i % 32);
			right = Math.max(right, i % 32);
		}
		assertEquals(0, left);
		// The inked width may differ from the reported width by one pixel.
		assertEquals(w, right + 1, 1);
		b = r.RendFont(2, 24, ' ');
		for (byte x : b) assertEquals(0, x);
	}
}
