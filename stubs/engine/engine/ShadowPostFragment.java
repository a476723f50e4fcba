/*
 * Engine stand-in: the native methods of jp.daldabex.PostFragment. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.PostFragment;

@Implements(PostFragment.class)
public class ShadowPostFragment {
	@Implementation
	protected void SetPostJavaObject() {
		Engine.call("SetPostJavaObject");
	}
}
