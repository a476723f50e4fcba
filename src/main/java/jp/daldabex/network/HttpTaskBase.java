/*
 * Base of the HTTP tasks: startOrRetry claims a free ConnectionSlot or reposts the caller's retry
 * runnable, the request then runs on the thread pool, and onPostExecute passes the status, body,
 * size and error text to GetRequestEnd and frees the slot.
 */
package jp.daldabex.network;

import android.os.AsyncTask;
import android.os.Handler;

import java.net.HttpURLConnection;

/**
 * HttpXxxTaskの共通部分：結果をGetRequestEndでネイティブへ渡し、使っていた接続を空ける
 */
public abstract class HttpTaskBase extends AsyncTask<Void, Void, Void>
{
	String LogType;
	HTTPConnectFragment parent_activity;
	String send_url;
	byte[] send_param;
	Handler ui_handler;
	int timeout_msec;
	int sendID;
	String requestHeader;
	HTTPConnectFragment.Network_ErrorType err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
	HttpURLConnection urlCon;
	int status_coad;
	byte[] http_ret_data;
	int http_ret_size;
	String http_err_msg = "";

	//このタスクが使用中の接続
	ConnectionSlot connection;

	public HttpTaskBase(HTTPConnectFragment parent_activity, String send_url, byte[] send_param, Handler ui_handler, int timeout_msec, int sendID, String requestHeader)
	{
		this.parent_activity = parent_activity;
		this.send_url = send_url;
		this.send_param = send_param;
		this.ui_handler = ui_handler;
		this.timeout_msec = timeout_msec;
		this.sendID = sendID;
		this.requestHeader = requestHeader;
	}

	/**
	 * 空いている接続があれば実行し、なければretryを少し後に実行し直す
	 */
	void startOrRetry(Runnable retry)
	{
		connection = parent_activity.getFreeConnection();
		if (connection == null) {
			// The retry is the request runnable, which builds a fresh task on each run, since an
			// AsyncTask executes only once.
			ui_handler.postDelayed(retry, 100);
			return;
		}
		connection.inUse = true;
		// The thread pool executor lets requests in different slots run at the same time.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// Succeed is reported as 0 and any other err_type as 1.
		parent_activity.GetRequestEnd(err_type == HTTPConnectFragment.Network_ErrorType.Succeed ? 0 : 1, http_err_msg, sendID, status_coad, http_ret_data, http_ret_size);
		// The slot is freed on the UI thread after the result is handed over.
		connection.inUse = false;
	}
}
