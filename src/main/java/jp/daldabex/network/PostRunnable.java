package jp.daldabex.network;

import android.os.Handler;
import android.os.Looper;

/**
 * UIスレッドで空き接続を取り、HttpPostTaskを開始する
 */
public class PostRunnable implements Runnable
{
	HTTPConnectFragment parent;
	String url;
	int stream_key;
	String header;
	byte[] writedata;
	Handler handler = new Handler(Looper.getMainLooper());

	public PostRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header, byte[] writedata)
	{
		this.parent = parent;
		this.url = url;
		this.stream_key = stream_key;
		this.header = header;
		this.writedata = writedata;
	}

	@Override
	public void run()
	{
		new HttpPostTask(parent, url, writedata, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
