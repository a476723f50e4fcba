package jp.daldabex.network;

import android.os.Handler;
import android.os.Looper;

/**
 * UIスレッドで空き接続を取り、HttpGetTaskを開始する
 */
public class GetRunnable implements Runnable
{
	HTTPConnectFragment parent;
	String url;
	int stream_key;
	String header;
	Handler handler = new Handler(Looper.getMainLooper());

	public GetRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header)
	{
		this.parent = parent;
		this.url = url;
		this.stream_key = stream_key;
		this.header = header;
	}

	@Override
	public void run()
	{
		new HttpGetTask(parent, url, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
