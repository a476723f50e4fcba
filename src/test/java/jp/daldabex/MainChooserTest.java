/*
 * Checks which EGL config MainChooser picks from a display whose configs differ only in depth and
 * stencil size. Egl answers config queries from its Cfg array the way EGL matches them, and choose
 * runs the chooser on it. The cases cover plain picks, picks made after GLRenderer has recorded a
 * GPU name read from GL_RENDERER, and two fallbacks. The recorded GPU name is cleared after the
 * test.
 */
package jp.daldabex;

import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainChooserTest {
	static class Cfg extends EGLConfig {
		/**
		 * Sizes in bits, as EGL reports them; these are the only two attributes the display knows.
		 */
		final int depth, stencil;
		Cfg(int d, int s) { depth = d; stencil = s; }
	}

	/** A display holding the given configs, matched as EGL does (at least the sizes asked). A Proxy can't stand in: it loads EGL10's native-backed statics. */
	static class Egl implements EGL10 {
		final Cfg[] all;
		Egl(Cfg... all) { this.all = all; }
		/**
		 * attr is EGL's list of attribute/value pairs ended by EGL_NONE; a config matches when
		 * each asked size is at least the value, so asking for depth 16 also returns a 24 config.
		 * Matches keep the display's order.
		 */
		public boolean eglChooseConfig(EGLDisplay d, int[] attr, EGLConfig[] out, int size, int[] n) {
			List<Cfg> found = new ArrayList<>();
			for (Cfg c : all) {
				boolean ok = true;
				// Every attribute other than EGL_DEPTH_SIZE is compared with the stencil size; for
				// {EGL_DEPTH_SIZE, 24, EGL_NONE}, Cfg(16, 8) fails since 16 < 24.
				for (int i = 0; attr[i] != EGL_NONE; i += 2) ok &= (attr[i] == EGL_DEPTH_SIZE ? c.depth : c.stencil) >= attr[i + 1];
				if (ok) found.add(c);
			}
			// A null out array is the count query, so n gets all matches; otherwise at most size
			// are copied, e.g. three matches into size 2 gives n = 2.
			n[0] = out == null ? found.size() : Math.min(found.size(), size);
			for (int i = 0; out != null && i < n[0]; i++) out[i] = found.get(i);
			return true;
		}
		/**
		 * An empty attribute list matches every config, so this lists the whole display.
		 */
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] n) { return eglChooseConfig(d, new int[] {EGL_NONE}, out, size, n); }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) {
			// Any attribute other than depth reads the stencil size.
			v[0] = a == EGL_DEPTH_SIZE ? ((Cfg) c).depth : ((Cfg) c).stencil;
			return true;
		}
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object o) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object o, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object o) { return null; }
		public int eglGetError() { return 0; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object o) { return false; }
	}

	/**
	 * The display argument is null; Egl never reads it.
	 */
	static EGLConfig choose(Cfg... all) {
		return new MainChooser().chooseConfig(new Egl(all), null);
	}

	@After
	public void forgetGpu() {
		MainFragment.mGpuName = null;
	}

	@Test
	public void choosesDepthAndStencil() {
		// Each Cfg is (depth, stencil); assertSame checks the exact instance, so two configs with
		// equal sizes would not pass for each other.
		Cfg d16 = new Cfg(16, 8), d24 = new Cfg(24, 8), any = new Cfg(0, 8), big = new Cfg(32, 8), none = new Cfg(24, 0);
		assertSame(d24, choose(d16, d24));
		// Of (0, 8), (16, 0) and (16, 8), only the last has both buffers, and it is the expected
		// pick.
		assertSame(d16, choose(any, new Cfg(16, 0), d16));
		// A stencil of 4 loses to (0, 8): the expected pick has no depth buffer at all.
		assertSame(any, choose(new Cfg(16, 4), any));
		assertSame(big, choose(big, d24, d16));
		// the renderer names the GPU; on this one the scan picks depth under 32 with a stencil
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// Only GL_RENDERER gets a string; every other query answers null.
						return (Integer) args[0] == GL10.GL_RENDERER ? "powervr sgx 544MP" : null;
					}
				});
		// The name stays in MainFragment.mGpuName for the rest of the test, so the two picks after
		// this one also run with it set.
		new GLRenderer(RuntimeEnvironment.getApplication()).onSurfaceCreated(gl, null);
		assertSame(d24, choose(big, d24, d16));
		// else the last config with a stencil
		assertSame(any, choose(big, none, any, new Cfg(16, 0)));
		// no stencil anywhere: the first config
		assertSame(none, choose(none, new Cfg(16, 0)));
	}
}
