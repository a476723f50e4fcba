/*
 * Each run builds a new HttpPatchTask carrying writedata as its body; with no free slot,
 * startOrRetry reposts this runnable 100 ms later.
 */
package jp.daldabex.network;

/**
 * UIスレッドで空き接続を取り、HttpPatchTaskを開始する
 */
public class PatchRunnable extends RequestRunnable
{
	public PatchRunnable(HTTPConnectFragment fragment, HTTPConnectFragment parent, String url, int stream_key, String header, byte[] writedata)
	{
		super(parent, url, stream_key, header, writedata);
	}

	@Override
	public void run()
	{
		new HttpPatchTask(parent, url, writedata, handler, parent.timeout, stream_key, header).startOrRetry(this);
	}
}
