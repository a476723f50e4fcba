/*
 * Picks an EGL config with a stencil buffer, asking eglChooseConfig for depth 24, then 16, then
 * any depth, each with 8 stencil bits. If one matches and the GPU name recorded by GLRenderer is
 * none of three listed PowerVR models, the first match is returned. Otherwise up to 100 configs
 * from eglGetConfigs are scanned in order for one with depth from 1 to 31 and any stencil. If none
 * qualifies, it falls back to the last config seen with stencil, or else config 0.
 */
package jp.daldabex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainChooser implements GLSurfaceView.EGLConfigChooser {
	/** The second depth request. */
	private static final int FALLBACK_DEPTH_SIZE = 16;
	/** The last depth request: any depth. */
	private static final int ANY_DEPTH_SIZE = 0;
	/** How many configs the scan reads. */
	private static final int MAX_CONFIGS = 100;
	/** The scan's depth limit. */
	private static final int DEPTH_SIZE_LIMIT = 32;

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attr = {
				EGL10.EGL_DEPTH_SIZE,   24,
				EGL10.EGL_STENCIL_SIZE, 8,
				EGL10.EGL_NONE
				};
		int[] num_config = new int[1];
		// With a null config array this call only fills num_config with the match count.
		egl.eglChooseConfig(display, attr, null,0,num_config);
		if (num_config[0] < 1) {
			DebugLog.w("OpenGL", "Depth Size 24 No Hit");
			// attr[1] is the depth value in the attribute list.
			attr[1] = FALLBACK_DEPTH_SIZE;
			egl.eglChooseConfig(display, attr, null,0,num_config);
			if (num_config[0] < 1) {
				DebugLog.w("OpenGL", "Depth Size 16 No Hit");
				attr[1] = ANY_DEPTH_SIZE;
				egl.eglChooseConfig(display, attr, null,0,num_config);
			}
		}
		String checkGPU = MainFragment.mGpuName;
		if (num_config[0] < 1){
		} else {
			if ( checkGPU != null && checkGPU.equalsIgnoreCase( "PowerVR SGX 540" ) ) {
			} else if ( checkGPU != null && checkGPU.equalsIgnoreCase( "PowerVR SGX 544MP" ) ) {
			} else if ( checkGPU != null && checkGPU.equalsIgnoreCase( "PowerVR Rogue Hood" ) ) {
			} else {
				EGLConfig[] configs = new EGLConfig[num_config[0]];
				egl.eglChooseConfig(display, attr, configs, configs.length, num_config);
				return configs[0];
			}
		}
		EGLConfig[] configs = new EGLConfig[MAX_CONFIGS];
		egl.eglGetConfigs(display, configs, MAX_CONFIGS, new int[MAX_CONFIGS]);
		int checkUseConfig = -1;
		for (int i=0; i<configs.length; i++) {
			// Unfilled slots are null, which ends the scan.
			if (configs[i] == null) break;
			int[] value = new int[1];
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_DEPTH_SIZE, value);
			// attr is reused here as scratch for the depth and stencil read back from each config.
			attr[1] = value[0];
			egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE , value);
			attr[3] = value[0];
			// Keeps the last stencil config seen; e.g. depth 32 with stencil 8 is recorded here
			// but not returned by the test below.
			if (attr[3] > 0) checkUseConfig = i;
			DebugLog.w("OpenGL", "Config[" + i + "]:" + "DEPTH="+attr[1] + ":" + "STENCIL="+attr[3]);
			if (attr[1] > 0) {
				if (attr[1] < DEPTH_SIZE_LIMIT && attr[3] > 0) return configs[i];
			}
		}
		if (checkUseConfig < 0) {
			DebugLog.w("OpenGL", "STENCIL Can not Use");
			return configs[0];
		}
		DebugLog.w("OpenGL", "Use ["+ checkUseConfig +"]");
		return configs[checkUseConfig];
	}
}
