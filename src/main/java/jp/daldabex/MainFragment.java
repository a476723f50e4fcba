package jp.daldabex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Holds the game's GL surface and the app-wide paths and settings the other parts read.
 */
public class MainFragment extends Fragment {
	public static MainFragment instance = null;
	/** The app's own data folder. */
	public static String LocalData_Path = null;
	/** The folder prefix of the game's files; what follows it is the name of the bundled asset. */
	public static String LocalDocuments_Path = null;
	/** The push sender id. */
	public static String SENDER_ID = "SENDER_ID";
	/** The GPU's name, as GLRenderer reads it from GL. */
	public static String mGpuName = null;

	public GLSurfaceView mGLSurfaceView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LocalData_Path = activity.getFilesDir().getPath();
		LocalDocuments_Path = LocalData_Path + "/";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (instance != null) return;
		instance = this;
		mGLSurfaceView = new GLSurfaceView(getActivity());
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setEGLConfigChooser(new MainChooser());
		mGLSurfaceView.setRenderer(new GLRenderer(getActivity()));
		ActivityGroupActivity.m_Layout.addView(mGLSurfaceView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A recreated activity's fragment takes over the GL surface.
		if (instance == this) instance = null;
	}

	public void OnPause() {
		mGLSurfaceView.onPause();
	}

	public void NavigationInvisible() {
		((ActivityGroupActivity) getActivity()).NavigationInvisible();
	}

	public int PullSystemIntData(String key) {
		return systemData().getInt(key, 0);
	}

	public void PutSystemIntData(String key, int value) {
		systemData().edit().putInt(key, value).commit();
	}

	private SharedPreferences systemData() {
		return getActivity().getSharedPreferences("SystemData", Context.MODE_PRIVATE);
	}
}
