/*
 * Engine stand-in: the native methods of jp.daldabex.sound.SoundFragment. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.sound.SoundFragment;

@Implements(SoundFragment.class)
public class ShadowSoundFragment {
	@Implementation
	protected void SetSoundActivityJavaObject() {
		Engine.call("SetSoundActivityJavaObject");
	}

	@Implementation
	protected void PlayMovieEnd() {
		Engine.call("PlayMovieEnd");
	}
}
