/*
 * Sends one HTTP PUT in doInBackground and leaves the outcome in inherited fields (status code,
 * response bytes and size, error type and message) rather than in the return value, which is
 * always null. The connection is opened with the shared SSL context when one is set and the URL is
 * https, then configured, sent the body and read through the fragment instance's response helper.
 * err_type starts as Succeed and only an IOException changes it.
 */
package jp.daldabex.network;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.daldabex.DebugLog;

public class HttpPutTask extends HttpTaskBase {
    /**
     * Passes every argument to the base constructor and then assigns the same fields again;
     * err_type is reset to Succeed here so a task that never fails reports success.
     */
    public HttpPutTask(HTTPConnectFragment parent_activity,
                        String send_url,
                        byte[] send_param,
                        Handler ui_handler,
                        int timeout_msec,
                        int sendID,
                        String requestHeader)
    {
        super(parent_activity, send_url, send_param, ui_handler, timeout_msec, sendID, requestHeader);
        LogType = "puttest";
        this.parent_activity = parent_activity;
        this.send_url = send_url;
        this.ui_handler = ui_handler;
        this.send_param = send_param;
        this.timeout_msec = timeout_msec;
        err_type = HTTPConnectFragment.Network_ErrorType.Succeed;
        this.sendID = sendID;
        this.requestHeader = requestHeader;
    }

    @Override
    protected Void doInBackground(Void... params){
        // HTTP接続
        try {
            URL url = new URL(send_url);
            if (HTTPConnectFragment.m_MySSLContext != null){
                if (send_url.startsWith("https://")){
                    {
                        HttpsURLConnection u = (HttpsURLConnection) url.openConnection();
                        if(HTTPConnectFragment.m_MySSLContext != null) {
                            u.setSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
                        }
                        urlCon = u;
                    }
                    // This also changes the process-wide default factory, so later
                    // HttpsURLConnections opened elsewhere use this context too.
                    HttpsURLConnection.setDefaultSSLSocketFactory(HTTPConnectFragment.m_MySSLContext.getSocketFactory());
                }
                else {
                    urlCon = (HttpURLConnection) url.openConnection();
                }
            }
            else {
                urlCon = (HttpURLConnection) url.openConnection();
            }
            urlCon.setUseCaches(false);           //キャッシュ無効
            urlCon.setRequestMethod("PUT");
            // Redirects are not followed, so a 3xx code is what lands in status_coad.
            urlCon.setInstanceFollowRedirects(false);
            urlCon.setDoOutput(true);
            // "名前#値" を "&" で連結したヘッダー指定を分解して設定
            if (requestHeader != null && requestHeader.length() > 0) {
                // "Content-Type#text/plain&X-Id#5" yields two headers; an entry without '#' or
                // with an empty value such as "Name#" splits to one element and is skipped, and
                // "a#b#c" sets only a to b.
                String[] Table = requestHeader.split("&");
                if (Table != null){
                    for (int i = 0; i < Table.length; i++) {
                        String[] data = Table[i].split("#");
                        if (data != null && data.length >= 2) {
                            DebugLog.d("Header", "RequestHeader:" + data[0] + ":" + data[1]);
                            urlCon.setRequestProperty(data[0], data[1]);
                        }
                    }
                }
            }

            // 任意のタイムアウト設定。Set before the body, since writing it opens the connection.
            urlCon.setConnectTimeout(timeout_msec);
            urlCon.setReadTimeout(timeout_msec);
            // リクエストボディーを送信する場合
            if (send_param != null && send_param.length > 0) {
                // Both branches write the unchanged send_param bytes; the UTF-8 decode only
                // decides which branch runs.
                String strParam = null;
                try {
                    strParam = new String(send_param, "UTF-8");
                    int Index = strParam.indexOf("=");
                    // A body containing '=' is taken as form text; like any other body it goes
                    // out as the original bytes.
                    if (Index > -1) {
                        OutputStream out = urlCon.getOutputStream();
                        //リクエストボディーを出力
                        out.write(send_param);
                        out.close();
                    } else {
                        OutputStream out = urlCon.getOutputStream();
                        //リクエストボディーを出力
                        out.write(send_param);
                        out.flush();
                        out.close();
                    }
                }
                catch (UnsupportedEncodingException e) {
                }
            }

            // Needed when no body was written; if getOutputStream already opened the connection
            // this call has no further effect.
            urlCon.connect();

            // HTTPレスポンスコード
            DebugLog.d(LogType, "レスポンスコード：" + urlCon.getResponseCode());
            // The logging call above already performed the exchange, so this returns the same
            // cached code.
            status_coad = urlCon.getResponseCode();

            // A null result from the helper is recorded as size 0 rather than left unset.
            http_ret_data = HTTPConnectFragment.m_Instance.UnZipChack(urlCon);
            if (http_ret_data != null){
                http_ret_size = http_ret_data.length;

                DebugLog.d(LogType, "body:" +new String(http_ret_data, "UTF-8"));
                DebugLog.d(LogType, "size:" + http_ret_size);
            }
            else{
                http_ret_size = 0;
            }
            urlCon.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException, including unknown hosts or refused connections, is reported as
            // TimeOut; status_coad keeps whatever value it held before.
            if (urlCon != null) urlCon.disconnect();
            http_err_msg = "IOエラー";
            err_type = HTTPConnectFragment.Network_ErrorType.TimeOut;
        }
        return null;
    }
}
