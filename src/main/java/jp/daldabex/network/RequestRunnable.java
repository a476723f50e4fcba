/*
 * Keeps one request's fields for the method subclasses; the GET and DELETE ones pass null for
 * writedata.
 */
package jp.daldabex.network;

import android.os.Handler;
import android.os.Looper;

/**
 * GetRunnableなどの共通部分：UIスレッドで空き接続を取り、HttpXxxTaskを開始する
 */
abstract class RequestRunnable implements Runnable
{
	HTTPConnectFragment parent;
	String url;
	int stream_key;
	String header;
	byte[] writedata;
	/**
	 * Bound to the main looper, so each delayed retry of this runnable runs on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	RequestRunnable(HTTPConnectFragment parent, String url, int stream_key, String header, byte[] writedata)
	{
		this.parent = parent;
		this.url = url;
		this.stream_key = stream_key;
		this.header = header;
		this.writedata = writedata;
	}
}
