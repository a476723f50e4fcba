/*
 * Each run builds a new HttpPutTask carrying writedata as its body; with no free slot,
 * startOrRetry reposts this runnable 100 ms later.
 */
package jp.daldabex.network;

/**
 * UIスレッドで空き接続を取り、HttpPutTaskを開始する
 */
public class PutRunnable extends RequestRunnable
{
	public PutRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header, byte[] writedata)
	{
		super(parent, url, stream_key, header, writedata);
	}

	@Override
	public void run()
	{
		new HttpPutTask(parent, url, writedata, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
