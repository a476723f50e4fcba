/*
 * Each run builds a new bodiless HttpGetTask with the fragment's timeout; with no free slot,
 * startOrRetry reposts this runnable 100 ms later.
 */
package jp.daldabex.network;

/**
 * UIスレッドで空き接続を取り、HttpGetTaskを開始する
 */
public class GetRunnable extends RequestRunnable
{
	public GetRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header)
	{
		super(parent, url, stream_key, header, null);
	}

	@Override
	public void run()
	{
		new HttpGetTask(parent, url, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
