/*
 * Drives a GLSurfaceView by handing each frame to native code, and rasterizes single characters
 * into an 8-bit alpha glyph bitmap that native code can read back. The first onDrawFrame runs
 * Init, which builds the glyph canvas and paint, picks landscape dimensions and calls mainInit;
 * every later frame calls mainRend and sleeps to pace the frame rate. GetFontInfo and RendFont
 * share one Paint, Rect and char buffer, so they depend on Init having run. onSurfaceCreated
 * records the GPU name that MainChooser reads, and capture reads the framebuffer using the static
 * width and height.
 */
package jp.daldabex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer{
    private static final int mainVersion = 1;
    private static final int patchVersion = -1;
	private static final String EXP_PATH = "/Android/obb/";
	/** The side of the ALPHA_8 glyph bitmap (GLYPH_SIZE * GLYPH_SIZE bytes fit FontBuf's 1024). */
	private static final int GLYPH_SIZE = 32;
	private Context mContext;

	public GLRenderer(Context context){
		mContext = context;
	};

	/**
	 * Reads the current framebuffer, so it needs a current GL context; GL rows run bottom-up,
	 * which the final vertical flip turns into the top-down order Bitmap uses.
	 */
	public static Bitmap capture() {
		int b[]=new int[mWidth*mHeight];
		int bt[]=new int[mWidth*mHeight];
		IntBuffer ib=IntBuffer.wrap(b);
		ib.position(0);
		int size=mWidth*mHeight;
		GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
		for (int i=0; i<size;i++) {
			// Swaps the red and blue bytes of each pixel; for example 0xFF3366AA becomes
			// 0xFFAA6633, which is how GL_RGBA bytes read as a little-endian int turn into
			// Bitmap's ARGB.
			bt[i] = (b[i] & 0xff00ff00) | ((b[i] & 0x00ff0000) >> 16) | ((b[i] & 0x000000ff) << 16);
		}
		Bitmap bmp = Bitmap.createBitmap(bt, mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Matrix matrix2 = new Matrix();
		matrix2.preScale(1.0f, -1.0f);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix2, false);
	}

	private Bitmap bitmap;
	private Canvas canvas;
	private Rect bounds;
	private Paint paint;
	private Typeface font1;
	private Typeface font2;
	private Typeface font3;
	private char text[];
	private ByteBuffer FontBuf;

	/**
	 * Reused on every GetFontInfo call, so a caller's earlier result is overwritten by the next
	 * call.
	 */
	private int[] FontSizeTemp = new int[1];
	// フォントサイズを返却
	public int[] GetFontInfo(int type, int size, char c)  {
		switch(type) {
			case 0: {
				paint.setTypeface(font1);
				paint.setTextSize(size);
				break;
			}
			case 1: {
				paint.setTypeface(font2);
				paint.setTextSize(size);
				break;
			}
			default: {
				paint.setTypeface(font2);
				paint.setTextSize(size);
			}
		}
		paint.setAntiAlias(true);
		text[0]=c;
		paint.getTextBounds(text, 0, 1, bounds);
		FontSizeTemp[0] = bounds.right-bounds.left;
		return FontSizeTemp;
	}
	public byte[] RendFont(int type, int size, char c) {
		switch(type) {
		case 0: {
			paint.setTypeface(font1);
			paint.setTextSize(size);
			break;
		}
		case 1: {
			paint.setTypeface(font2);
			paint.setTextSize(size);
			break;
		}
		default: {
			paint.setTypeface(font2);
			paint.setTextSize(size);
		}
		}
		paint.setAntiAlias(true);
		// The baseline sits at minus the ascent so the tallest glyphs start at row 0, and drawing
		// at -bounds.left moves the ink to column 0.
		float offset = -paint.getFontMetrics().ascent;

		text[0]=c;
		paint.getTextBounds(text, 0, 1, bounds);
		// Clearing first keeps the previous glyph's pixels out of this one.
		canvas.drawColor(0,PorterDuff.Mode.CLEAR);
		paint.setColor(Color.WHITE);
		canvas.drawText(text,0, 1, -bounds.left, offset, paint);
		// Rewind so the copy fills the buffer from byte 0; the returned array is the buffer's own
		// backing store, rewritten by the next call.
		FontBuf.rewind();
		bitmap.copyPixelsToBuffer(FontBuf);
		return FontBuf.array();
	}
	public void Init() {
		//obbのパス
		String pkgName = mContext.getPackageName();
		// The expansion file path is built only for the log line below.
		String OBBPath = Environment.getExternalStorageDirectory().getPath() + EXP_PATH + pkgName;
		String mainPath = OBBPath + "/main." + mainVersion + "." + pkgName + ".obb";
		DebugLog.d("Java","main "+mainPath);

		Bitmap.Config config = Bitmap.Config.ALPHA_8;
		bitmap = Bitmap.createBitmap(GLYPH_SIZE, GLYPH_SIZE, config);
		canvas = new Canvas(bitmap);
		text = new char[1];
		bounds = new Rect();
		paint = new Paint();

		FontBuf = ByteBuffer.allocate(1024);

		font1 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
		font2 = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);

		DebugLog.d("Java","call mainInit()");
		Display disp = ActivityGroupActivity.m_Instance.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		// The size from onSurfaceChanged wins over the display metrics; the swap below forces
		// landscape, so 1080x1920 becomes 1920x1080.
		if (surface_width > 0) {
			mWidth = surface_width;
			mHeight = surface_height;
		}
		else {
			mWidth = metrics.widthPixels;
			mHeight = metrics.heightPixels;
		}
		if (mWidth < mHeight) {
			int tmp = mWidth;
			mWidth = mHeight;
			mHeight = tmp;
		}
		mainInit(mWidth, mHeight);
		// The offset is usable size minus real size, e.g. a usable height of 1794 against a real
		// 1920 gives -126.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point p = new Point(0,0);
			Point np = new Point(0,0);
			disp.getSize(np);
			disp.getRealSize(p);
			SubViewFragment.SetOffset(np.x-p.x, np.y-p.y);
		}
	}
	public void onDrawFrame(GL10 gl) {
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		long t1 = System.nanoTime();
		if (!mIsInit) {
			Init();
			mIsInit = true;
		}
		// mainRend's result is treated as a target rate: at 60, 1,000,000/60 µs times 0.9 is
		// 15,000 µs; minus 5,000 µs already spent this frame, times 1000, gives a 10,000,000 ns
		// sleep.
		long wait = (long)((1000.0f*1000.0f/mainRend() * 0.9f - (float)(System.nanoTime()-t1)/1000.0f)*1000.0f);
		if (wait > 0){
			try {
				TimeUnit.NANOSECONDS.sleep(wait);
			}catch (Exception e){
			}
		}
		if (DebugLog.isDebug){
			FpsView fps_view = SubViewFragment.fps_view;
			if (fps_view != null) fps_view.frame();
		}
	}
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// MainChooser compares this string against specific GPU names.
		MainFragment.mGpuName = gl.glGetString(GL10.GL_RENDERER);
	}
	public static int mWidth;
	public static int mHeight;

	private int surface_width = 0;
	private int surface_height = 0;
	/**
	 * Only recorded; Init reads these once, so later size changes do not update mWidth and
	 * mHeight.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surface_width = width;
		surface_height = height;
	}

	private native void mainInit(int w, int h) ;
	private native float mainRend() ;

	private boolean mIsInit = false;
}
