/*
 * Engine stand-in: the native methods of jp.daldabex.ActivityGroupActivity. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import jp.daldabex.ActivityGroupActivity;

/**
 * Lifecycle and touch calls are only recorded here; nothing on the engine side reacts.
 */
@Implements(ActivityGroupActivity.class)
public class ShadowActivityGroupActivity extends ShadowActivity {
	@Implementation
	protected void OnResume() {
		Engine.call("OnResume");
	}

	@Implementation
	protected void OnSuspend() {
		Engine.call("OnSuspend");
	}

	@Implementation
	protected void SetActivityJavaObject() {
		Engine.call("SetActivityJavaObject");
	}

	@Implementation
	protected void setTouch(int button, int action, int x, int y) {
		Engine.call("setTouch", button, action, x, y);
	}

	@Implementation
	protected void PushBackKey(int action) {
		Engine.call("PushBackKey", action);
	}

	@Implementation
	protected void SetMainTouchOn() {
		Engine.call("SetMainTouchOn");
	}
}
