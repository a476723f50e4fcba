package android.support.v4.media.session;

/** Numbers read by MainChooser and GLRenderer. */
public class MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0 {
	/** The second depth request. */
	public static final int J = 16;
	/** The last depth request: any depth. */
	public static final int F = 0;
	/** How many configs the scan reads. */
	public static final int u = 100;
	/** The scan's depth limit. */
	public static final int h = 32;
	/** The side of the ALPHA_8 glyph bitmap (q * q bytes fit FontBuf's 1024). */
	public static final int q = 32;
	/** The API level of Display.getRealSize. */
	public static final int G = 17;
}
