/*
 * Sends one HTTP POST with an optional byte body on an AsyncTask background thread, storing the
 * result in inherited fields instead of returning it. The constructor copies its arguments into
 * those fields and sets err_type to Succeed. doInBackground opens the connection, using
 * HTTPConnectFragment's shared SSLContext for https URLs when set, and adds the "name#value&..."
 * headers and the timeouts. It then writes the body and reads the status and body, the latter
 * through HTTPConnectFragment.m_Instance.UnZipChack. An IOException at any step becomes a TimeOut
 * error with an I/O error message.
 */
package jp.daldabex.network;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import jp.daldabex.DebugLog;

/**
 * 非同期での接続処理
 */
public class HttpPostTask extends HttpTaskBase
{
    public HttpPostTask(HTTPConnectFragment in_tInstance, String send_url, byte[] send_param, Handler ui_handle,int timeout_msec,int in_send_id,String in_req_header) {
        super(in_tInstance, send_url, send_param, ui_handle,timeout_msec, in_send_id, in_req_header);

        LogType = "posttest";
        this.parent_activity = in_tInstance;
        this.send_url = send_url;
        this.ui_handler = ui_handle;
        this.send_param = send_param;
        this.timeout_msec =timeout_msec;
        // Only the catch in doInBackground moves this away from Succeed.
        this.err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
        sendID = in_send_id;
        requestHeader = in_req_header;
    }

    // 非同期処理の本体
    @Override
    protected Void doInBackground(Void... params) {

		try {
            // MalformedURLException from a bad URL is an IOException and is caught below.
            URL url_ = new URL(send_url);

            //独自のSSLContextがあればHTTPS接続で使用する
            if(HTTPConnectFragment.m_MySSLContext != null && send_url.startsWith("https://")) {
                //URLConnectionをセットアップ HttpsURLConnectionを使用する
                HttpsURLConnection huc = (HttpsURLConnection) (url_).openConnection();
                if (HTTPConnectFragment.m_MySSLContext != null) {
                    huc.setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
                }
                // The next line also installs this factory as the process-wide default, affecting
                // later HttpsURLConnections that set no factory.
                urlCon = huc;
                //デフォルトのソケットファクトリにもセット
                HttpsURLConnection.setDefaultSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
            }else {
                urlCon = (HttpURLConnection) (url_).openConnection();
            }

			// 接続方法をポストにする
            urlCon.setUseCaches(false);
			urlCon.setRequestMethod("POST");

			// 自動でリダイレクトしないように設定
			urlCon.setInstanceFollowRedirects(false);

			// リクエストボディを送信する
			urlCon.setDoOutput(true);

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

			// タイムアウトの設定: before the body, since writing it opens the connection
			urlCon.setConnectTimeout(timeout_msec);
			urlCon.setReadTimeout(timeout_msec);

			// A null or empty body skips writing, and the connection is then opened by connect()
			// below.
			if (send_param != null && send_param.length >= 1) {
				
				try {
                    // Used only to look for "="; UTF-8 always exists in Java, so the empty catch
                    // is not expected to run.
                    String temp = new String(send_param,"UTF-8");

                    // "=" を含むとき（フォーム文字列）もそれ以外も、バイト列のまま送信
                    if(temp.indexOf("=") > -1){

                        // Written as the given bytes, so bytes that are not valid UTF-8 stay as
                        // they are.
                        OutputStream out = urlCon.getOutputStream();
                        // The body goes out byte for byte, e.g. "a=1&b=2" as its 7 bytes; the else
                        // branch sends the same bytes but flushes before closing.
                        out.write(send_param);
                        out.close();

                    }else {
                        OutputStream sOut = urlCon.getOutputStream();
                        sOut.write(send_param);
                        sOut.flush();
                        sOut.close();
                    }

				} catch (UnsupportedEncodingException e) {

				}
			}


			// Has no effect once getOutputStream has opened the connection; it only opens it when
			// no body was written.
			urlCon.connect();

            //ステータスコードをログに出力
            DebugLog.d(LogType, "レスポンスコード：" + urlCon.getResponseCode());
            // Reading the response code completes the request, so it follows writing and closing
            // the body.
            status_coad = urlCon.getResponseCode();

            // A null result leaves http_ret_size at 0 through the else branch.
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
			// Checked because the error may occur before a connection object was assigned, e.g.
			// for a bad URL.
			if (urlCon != null) urlCon.disconnect();
			http_err_msg = "IOエラー";
            err_type = HTTPConnectFragment.Network_ErrorType.TimeOut;
		}

		// Always null; the outcome stays in the fields set above.
		return null;

    }

}
