/*
 * Values read by the download and cipher code; the three non-final ones are 0 until initialize
 * runs.
 */
package jp.daldabex.network;

/**
 * ダウンロード処理(DownloadService)と暗号(CustomCipher)が読む値
 */
public class NetworkConstants
{
	//鍵長(ビット)。CustomCipherはinitialize()を待たずに使う
	public static final int AES_KEY_SIZE = 128;

	/**
	 * Zero until initialize() has been called.
	 */
	public static int TIMEOUT_LIMIT;
	public static int FILENAME_SEED;
	public static int PROGRESS_SEED;

	/**
	 * DownloadServiceの読み込み時に一度だけ呼ばれる
	 */
	public static void initialize()
	{
		TIMEOUT_LIMIT = 2079;
		FILENAME_SEED = 11;
		PROGRESS_SEED = 43;
	}
}
