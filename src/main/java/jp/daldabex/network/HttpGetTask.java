/*
 * Performs one HTTP GET on an Android AsyncTask background thread and leaves the outcome in
 * inherited fields instead of returning it. The constructor copies the URL, handler, timeout, send
 * ID and header string into those fields. doInBackground then opens the connection, using
 * HTTPConnectFragment's shared SSLContext for https URLs when one is set, and applies the headers
 * and timeouts. It then connects and reads the status code and body. The body comes from
 * HTTPConnectFragment.m_Instance.UnZipChack, so that instance must exist before the task runs.
 */
package jp.daldabex.network;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.daldabex.DebugLog;

/**
 * 非同期での接続処理
 */
public class HttpGetTask extends HttpTaskBase
{
    public HttpGetTask(HTTPConnectFragment in_tInstance, String send_url, Handler ui_handle,int timeout_msec,int in_send_id, String in_req_header) {
        super(in_tInstance, send_url, null, ui_handle,timeout_msec, in_send_id, in_req_header);

        LogType = "gettest";
        this.parent_activity = in_tInstance;
        this.send_url = send_url;
        this.ui_handler = ui_handle;
        this.timeout_msec =timeout_msec;
        // Starting as Succeed means a run that ends without an IOException reports success.
        this.err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
        sendID = in_send_id;
        requestHeader = in_req_header;


    }

    // 非同期処理の本体
    @Override
    protected Void doInBackground(Void... params) {
		try {

            // A malformed URL throws MalformedURLException, which is an IOException, so it is
            // handled by the catch below.
            URL url_ = new URL(send_url);

            //独自のSSLContextがあればHTTPS接続で使用する
            if(HTTPConnectFragment.m_MySSLContext != null && send_url.startsWith("https://")) {
                //URLConnectionをセットアップ HttpsURLConnectionを使用する
                HttpsURLConnection huc = (HttpsURLConnection) (url_).openConnection();
                if (HTTPConnectFragment.m_MySSLContext != null) {
                    huc.setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
                }
                // The line after this also installs the same factory as the process-wide default,
                // so later HttpsURLConnections that set none of their own use it too.
                urlCon = huc;
                //デフォルトのソケットファクトリにもセット
                HttpsURLConnection.setDefaultSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
            }else {
                urlCon = (HttpURLConnection) (url_).openConnection();
            }

			// 接続方法をGETにする
            urlCon.setUseCaches(false);
			urlCon.setRequestMethod("GET");

			// 自動でリダイレクトしないように設定
			urlCon.setInstanceFollowRedirects(false);

			// リクエストボディは送信しない
			urlCon.setDoOutput(false);


            // "名前#値" を "&" で区切ったリクエストヘッダを設定
            if (requestHeader != null) {
                if(requestHeader.length() > 0) {
                    String[] dd = requestHeader.split("&");
                    if (dd != null){
                        for(int i=0; i < dd.length; i++) {
                            if(dd[i] != null) {
                                String[] dd_d = dd[i].split("#");
                                if (dd_d != null && dd_d.length >= 2 && dd_d[0] != null && dd_d[1] != null) {
                                    DebugLog.d("Header", "RequestHeader:" + dd_d[0] + ":" + dd_d[1]);
                                    urlCon.setRequestProperty(dd_d[0], dd_d[1]); // "content-type"/"text/xml"
                                }
                            }
                        }
                    }
                }
            }

			// タイムアウトの設定
			urlCon.setConnectTimeout(timeout_msec);
			urlCon.setReadTimeout(timeout_msec);
			// The timeouts must be set before this call; the read timeout also limits
			// getResponseCode and the body read.
			urlCon.connect();

            //ステータスコードをログに出力
            DebugLog.d(LogType, "レスポンスコード：" + urlCon.getResponseCode());
            status_coad = urlCon.getResponseCode();

            http_ret_data = HTTPConnectFragment.m_Instance.UnZipChack(urlCon);

            if (http_ret_data != null) {
                http_ret_size = http_ret_data.length;

                DebugLog.d(LogType,"body:"+ new String(http_ret_data, "UTF-8"));
                DebugLog.d(LogType,"size:"+ http_ret_size);

            }else {
                http_ret_size = 0;

            }



            urlCon.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			if (urlCon != null) urlCon.disconnect();
			http_err_msg = "IOエラー";
            // Every IOException is reported as TimeOut, including a bad URL or a refused
            // connection.
            err_type = HTTPConnectFragment.Network_ErrorType.TimeOut;
		}

		// Always null; the outcome is read from status_coad, http_ret_data, http_ret_size,
		// err_type and http_err_msg.
		return null;

    }

}
