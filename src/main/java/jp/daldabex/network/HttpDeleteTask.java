/*
 * Sends an HTTP DELETE request in the background and leaves the status code, response body and its
 * size in inherited fields. The constructor gives the base no body and sets the fields this
 * request uses. doInBackground opens the connection, applies the custom SSL context only to https
 * URLs and only when HTTPConnectFragment holds one, sends the headers, and reads the reply through
 * HTTPConnectFragment.m_Instance.UnZipChack. Only IOException is caught, and it turns err_type
 * from Succeed into TimeOut.
 */
package jp.daldabex.network;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.daldabex.DebugLog;

//非同期でHTTP通信するクラス
//非同期HttpTask
public class HttpDeleteTask extends HttpTaskBase
{
	/**
	 * Delete用
	 */
	public HttpDeleteTask(HTTPConnectFragment parent_activity, String send_url,
			Handler ui_handler, int timeout_msec, int sendID, String Header)
    {
		super(parent_activity, send_url, null, ui_handler, timeout_msec, sendID, Header);
		LogType = "deletetest";
		this.parent_activity = parent_activity;
		this.send_url = send_url;
		this.ui_handler = ui_handler;
		this.timeout_msec = timeout_msec;
		// Starts as Succeed and changes only when doInBackground catches an IOException.
		this.err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
		this.sendID = sendID;
		this.requestHeader = Header;
    }

	@Override
	//バックグラウンドの処理
	protected Void doInBackground(Void... vs)
    {
		try
		{
			URL url = new URL(send_url);

		    if(HTTPConnectFragment.m_MySSLContext != null)
		    {
		    	if(send_url.startsWith("https://"))
		    	{
			        urlCon = (HttpsURLConnection)url.openConnection();
			        if(HTTPConnectFragment.m_MySSLContext != null)
			        	((HttpsURLConnection) urlCon).setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());


			        // This also replaces the process-wide default factory, so HttpsURLConnections
			        // opened anywhere afterwards use the same context.
			        HttpsURLConnection.setDefaultSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
		    	}
		    	else
			        urlCon = (HttpURLConnection) url.openConnection();
		    }
		    else
		        urlCon = (HttpURLConnection) url.openConnection();

			// HTTPメソッド
		    urlCon.setUseCaches(false);
		    urlCon.setRequestMethod("DELETE");


		    // Redirects are not followed, so a 3xx reply is returned as is, with its own status
		    // code.
		    urlCon.setInstanceFollowRedirects(false);

		    urlCon.setDoOutput(false);

		    // Uses the same name#value pairs joined by '&'; a null or empty string sets no
		    // headers.
		    if(requestHeader != null && requestHeader.length() > 0)
		    {
		    	//区切り文字で分割して
		    	//IDで分離して
		    	//ライブラリ側で処理させる
				String header[] = requestHeader.split("&");

				for(int j=0;j<header.length;j++)
				{
					//IDと値を分離
					String str[] = header[j].split("#");
					if(str.length >= 2)
					{
						DebugLog.d("Header", "RequestHeader:" + str[0] + ":" + str[1]);
						urlCon.setRequestProperty(str[0], str[1]);
					}
				}
		    }

		    // One value bounds both connecting and each read.
		    urlCon.setConnectTimeout(timeout_msec);
		    urlCon.setReadTimeout(timeout_msec);


			// HTTP接続
			DebugLog.d(LogType, "Delete開始");
			urlCon.connect();

			DebugLog.d(LogType, "レスポンスコード：" + urlCon.getResponseCode());

			// The second getResponseCode call returns the code cached from the first, without a
			// new request.
			status_coad = urlCon.getResponseCode();

			//接続後に受信したデータを取得
		   http_ret_data = HTTPConnectFragment.m_Instance.UnZipChack(urlCon);

			//データが有る場合サイズを乗せておく
			if(http_ret_data != null)
			{
				http_ret_size = http_ret_data.length;
				DebugLog.d(LogType, "body:" + new String(http_ret_data,"UTF-8"));
				DebugLog.d(LogType, "size:" + http_ret_size);
			}
			// A null body sets the size to 0.
			if (http_ret_data == null)
			{
				http_ret_size = 0;
			}
			urlCon.disconnect();
		}
		catch (IOException e)
		{
			//エラーメッセージ格納と失敗ログ
			e.printStackTrace();
			// urlCon may be null when the failure comes before openConnection, such as a malformed
			// URL, which is an IOException.
			if (urlCon != null) urlCon.disconnect();
			http_err_msg = "IOエラー";
			err_type = HTTPConnectFragment.Network_ErrorType.TimeOut;
		}
		// Results reach the caller through the fields, not through this Void value.
		return null;
	}
}
