package jp.daldabex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A camera preview shown in a SurfaceView. */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	Camera camera;
	private static final int permissionRequestCode = 3334;

	public CameraView(SubViewFragment fragment, Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * Opens the camera if needed and shows its preview. Without the camera permission it asks the
	 * user for it and opens nothing; the engine's next start shows the preview.
	 */
	public void startPreview() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			((Activity) getContext()).requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
			return;
		}
		if (camera == null) camera = Camera.open();
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			AppLog.e("CameraView", e.toString());
		}
		camera.startPreview();
	}

	/** Stops the preview and frees the camera. */
	public void stopPreview() {
		if (camera == null) return;
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// A preview started before the surface existed is shown once it does.
		if (camera != null) startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
