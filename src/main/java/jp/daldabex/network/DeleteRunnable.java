package jp.daldabex.network;

import android.os.Handler;
import android.os.Looper;

/**
 * UIスレッドで空き接続を取り、HttpDeleteTaskを開始する
 */
public class DeleteRunnable implements Runnable
{
	HTTPConnectFragment parent;
	String url;
	int stream_key;
	String header;
	Handler handler = new Handler(Looper.getMainLooper());

	public DeleteRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header)
	{
		this.parent = parent;
		this.url = url;
		this.stream_key = stream_key;
		this.header = header;
	}

	@Override
	public void run()
	{
		new HttpDeleteTask(parent, url, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
