/*
 * Engine stand-in: the native methods of jp.daldabex.GLRenderer. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.GLRenderer;

@Implements(GLRenderer.class)
public class ShadowGLRenderer {
	@Implementation
	protected void mainInit(int w, int h) {
		Engine.call("mainInit", w, h);
	}

	@Implementation
	protected float mainRend() {
		Engine.call("mainRend");
		return 60;
	}
}
