/*
 * Bridges native code to Android HTTP. Native callers make synchronous GET and POST requests whose
 * status and body come back through GetRequestEnd, and file downloads that report through
 * FileReciveProgress, FileReciveComplete and FileReciveError. The asynchronous variants are posted
 * to the UI thread or handed to DownloadService by intent, and that service's progress broadcasts
 * return through a receiver. onActivityCreated runs Initialize for the first fragment only, which
 * stores the millisecond timeout, registers the receiver, signals native code, builds the
 * connection slots and creates the SSL context; Term undoes the slots and the receiver.
 * m_Instance, the SSL context, the download directory and the one-shot Authoriz value are static,
 * so all instances share them.
 */
package jp.daldabex.network;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.daldabex.AppLog;
import jp.daldabex.MainFragment;

/**
 * A fragment with no view (onCreateView returns null); m_Instance points at the instance that ran
 * Initialize.
 */
public class HTTPConnectFragment extends Fragment {

	//フラグメント自信のインスタンス
	public static HTTPConnectFragment m_Instance = null;

	/**
	* FileReciveCompleteイベント
	* @param SendID SendID
	* @param HeaderSize 受信したデータのサイズ
	*/
	private native void FileReciveComplete(int SendID, int HeaderSize);

	/**
	* FileReciveErrorイベント
	* @param SendID SendID
	* @param HTTPStcode ステータスコード
	*/
	private native void FileReciveError(int SendID, int HTTPStcode);

	/**
	* FileReciveProgressイベント
	* @param Percent 進捗率
	* @param Bytepos バイト位置
	* @param Size リクエストのデータサイズ
	* @param SendID SendID
	* @param HTTPStcode 受信済みバイト数
	*/
	private native void FileReciveProgress(int Percent, int Bytepos, int Size, int SendID, int HTTPStcode);

	/**
	* Java側の準備が完了したことをネイティブ側へ通知
	*/
	private native void SetNetworkJavaObject();

	/**
	* SSLライブラリ設定用
	*/
	public static SSLContext m_MySSLContext = null;

	/**
	* 次回のダウンロード時にAuthorizationヘッダーとして付与する値
	*/
	public static String Authoriz = null;

	/**
	* タイムアウト値
	*/
	int timeout;
	/**
	* URLへのGETリクエスト（結果はGetRequestEndで通知）
	* @param url 取得したいファイルのURL
	* @param stream_key stream_key
	* @param header リクエストヘッダー（"キー#値"を"&"で連結）
	*/
	public void GetRequest(String url, int stream_key,String header){
		//コネクション
		HttpURLConnection con = null;

		// A malformed URL, a connection error or a read error from UnZipChack lands in the catch
		// and is reported as Result 1 with status 400.
		try{
			URL u1 = new URL(url);

			// The SSL context is used only for https URLs and only after Initialize has created
			// it; otherwise openConnection still returns the platform's HTTPS connection for an
			// https URL.
			if (m_MySSLContext != null && url.startsWith("https://")) {
				con = (HttpsURLConnection)u1.openConnection();
			    // Sets the class-wide default factory, which HTTPS connections opened later in the
			    // process share.
			    HttpsURLConnection.setDefaultSSLSocketFactory(m_MySSLContext.getSocketFactory());

			} else {
				con = (HttpURLConnection)u1.openConnection();
			}

			//パラメータの設定
			//GET送信
			con.setUseCaches(false);
			con.setRequestMethod("GET");
			// Redirects are not followed, so a 3xx reply reaches native code with its own status
			// and body.
			con.setInstanceFollowRedirects(false);
			con.setDoOutput(false);

			if(header != null){
				int len = header.length();

				if( len > 0){
					// For example "Accept#text/plain&X-Id#7" gives the pairs (Accept, text/plain)
					// and (X-Id, 7); an entry without '#' yields one piece and is skipped, and
					// text after a second '#' is not sent.
					String[] headerdata = header.split("&");
					if(headerdata != null){
						for(int i = 0; i < headerdata.length;i++) {

							String[] params = headerdata[i].split("#");

							if(params != null && params.length >= 2) {
								AppLog.info("Header", "RequestHeader:" + params[0]);
								// ヘッダにキーと値のセットを設定
								con.setRequestProperty(params[0], params[1]);
							}
						}
					}
				}
			}

			// タイムアウト
			con.setConnectTimeout(this.timeout);
			// Before Initialize has run the timeout is 0, which these setters treat as no limit.
			con.setReadTimeout(this.timeout);

			// 接続
			con.connect();

			int responseCode = con.getResponseCode();
			// Only 0 goes to the error path; 3xx, 4xx and 5xx codes continue below and are
			// reported with their own status, as the asynchronous requests do.
			if (responseCode == 0) {
				throw new Exception("Status " + responseCode);
			}

			// UnZipChack buffers the whole body in memory; a null result is passed on with a
			// length of 0.
			int result_len = 0;
			//ここでデータの取得も実施
			byte[] result = UnZipChack(con);

			if (result != null) {
				result_len = result.length;
			}

			//コネクションの切断
			con.disconnect();

			//イベント発動
			GetRequestEnd(0,"",stream_key, responseCode,result, result_len);

		}catch(Exception e){

			if(con != null){
				//コネクションの切断
				con.disconnect();
			}

			//イベント発動
			byte[] nullbin = new byte[4];
			// The native side gets Result 1, status 400 and a four-byte zero array with size 0, so
			// it must go by BuffSize, not the array length.
			GetRequestEnd(1,"",stream_key,400,nullbin, 0);
		}
	}

	/**
	 * Result is 0 on success and 1 on failure; on success State is the real HTTP status and
	 * BuffSize the body length, 0 when there was none.
	 */
	final native void GetRequestEnd(int Result, String Massage, int Streamkey ,int State, byte[] Buff, int BuffSize);

	/**
	 * MD5ハッシュを16進文字列で返す
	 * @param Data ハッシュ化したいデータ
	*/
	public String CreateHash_Md5(byte[] Data){
		MessageDigest md;
		try {
			// If the algorithm is unavailable, an empty string is returned instead of a hash.
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		md.reset();
		byte[] result = md.digest(Data);

	    // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32 characters;
	    // for example byte 0x0A gives "a", padded to "0a".
	    StringBuffer buf = new StringBuffer(result.length * 2);

	    for (int i = 0; i < result.length; i++) {
	      //各バイトを16進数の文字列にする
	      String hex = Integer.toHexString(result[i] & 0xff);
	      if (hex.length() == 1) {
	    	  //1桁の場合は2桁になるように先頭に0を追加する
	        buf.append("0");
	      }
	      buf.append(hex);
	    }

	    String ret = buf.toString();

	    AppLog.debug("Hash","CreateHash_Md5:" + "[" + ret + "]");

		return ret;
	}

	/**
	 * SHA-256ハッシュを16進文字列で返す
	 * @param Data ハッシュ化したい文字列
	*/
	public String CreateHash_SHA256(String Data){

	    String ret = "";

	    MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	    md.reset();
	    // getBytes uses the platform default charset, so the hash of non-ASCII text depends on it;
	    // the 32-byte digest becomes 64 hex characters.
	    byte[] digest = md.digest(Data.getBytes());

	    StringBuffer buf = new StringBuffer(digest.length * 2);
	    for (int i = 0; i < digest.length; i++) {
	      String hex = Integer.toHexString(digest[i] & 0xff);
	      if (hex.length() == 1) {
	        buf.append("0");
	      }
	      buf.append(hex);
	    }
	    ret = buf.toString();

	    AppLog.debug("Hash","CreateHash_SHA256:" + ret);

	    return ret;
	}

	/**
	 * Base64文字列をデコードする
	 * @param Data デコードしたい文字列
	 * @return デコード結果（1バイト以下の場合はnull）
	*/
	public byte[] Base64Decode(String Data){
		byte[] decoded = null;
		try {
			decoded = Base64.decode(Data.getBytes(), Base64.DEFAULT);
			// A result of zero or one byte is logged as an error and returned as null, so callers
			// cannot tell a one-byte result from none.
			if (decoded != null && decoded.length > 1) {
				// The UTF-8 string is built only for the log; the raw decoded bytes are what is
				// returned.
				AppLog.debug("Base64", "Decode:" + new String(decoded, "UTF-8"));
			} else {
				AppLog.error("Base64", "DecodeError:" + Data);
			}
		} catch (UnsupportedEncodingException e) {
			AppLog.debug("Base64", "exception");
		}

		if (decoded != null && decoded.length > 1) {
			return decoded;
		}
		return null;
	}

	/**
	 * Encode method(方式未定)
	*/
	public String Encode(String Data){
		// Returns an empty string for any input, as Decode does.
		return "";
	}

	/**
	 * Dncode method(方式未定)
	*/
	public String Decode(String Data){
		return "";
	}

	/**
	 * ダウンロードのタイムアウト設定およびキャッシュディレクトリの取得、イベントの設定
	*/
	public void Initialize(final int Timeout , final int Thread){
		//タイムアウト設定
		this.timeout = Timeout;

		// Registering needs an attached activity, and Term unregisters this same receiver, so
		// Initialize must run before Term.
		progressReceiver = new DownloadProgressBroadcastReceiver();
		progressFilter = new IntentFilter();
		progressFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
		getActivity().registerReceiver(progressReceiver, progressFilter);

		// Native code is told the object is ready before the slots, download directory and SSL
		// context below are set.
		SetNetworkJavaObject();

		// One slot per requested thread; onActivityCreated's Initialize(20000, 4) gives a
		// 20-second timeout and four slots.
		connections = new ConnectionSlot[Thread];
		for(int i = 0; i < connections.length;i++) {
			connections[i] = new ConnectionSlot(this);
		}

		// The default directory sits under the app's local data path; SetDownloadDir replaces it,
		// and being static it is shared by all instances.
		downloadDir = MainFragment.LocalData_Path + "/tmp";

		try{
			// Null managers make init use the platform's default key and trust managers; an
			// exception is only printed.
			m_MySSLContext = SSLContext.getInstance("SSL");
			m_MySSLContext.init(null, null, null);
		}catch(Exception e){
			e.printStackTrace();
		}

		return;
	}

	/**
	 * ダウンロード後の解凍処理
	 * Content-Encodingヘッダーがgzipならば解凍処理を行う
	 * @param con HttpURLConnectionのインスタンス
	 * @return 受信データ（本文がない、または解凍できない場合はnull）
	 * @throws IOException 受信に失敗した場合
	*/
	public byte[] UnZipChack(HttpURLConnection con) throws IOException{

		byte[] result = null;
		InputStream in = null;
		boolean IsGzip = false;

		// The comparison is exact and case-sensitive, so only the value "gzip" triggers
		// decompression.
		String enc = con.getHeaderField("Content-Encoding");
        if (enc != null && enc.equals("gzip")) {
        	IsGzip = true;
        }

        try{
    		in = con.getInputStream();
        }catch(Exception e){
        	// 4xx and 5xx bodies come through the error stream; with none, null is returned.
        	in = con.getErrorStream();
        }

        if (in == null) {
        	return result;
        }


		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			int read = 0;
			// Reads to end of stream in 4 KB chunks, so the whole reply is in memory before any
			// decompression.
			while((read = in.read(buf)) > -1) {
				bos.write(buf, 0, read);
			}

			in.close();

		} catch (Exception e) {

			// A read error reaches the caller, which reports the request as failed.
			throw e;
		}

		// The raw bytes are decompressed from the in-memory copy, since the network stream was
		// already consumed and closed.
		if (IsGzip) {
			GZIPInputStream gis = null;
			try {
                gis = new GZIPInputStream(new ByteArrayInputStream(bos.toByteArray()));

                ByteArrayOutputStream baos = null;
                baos = new ByteArrayOutputStream();

    			byte[] buf = new byte[4096];
    			int read = 0;
    			while((read = gis.read(buf)) > -1) {
    				baos.write(buf, 0, read);
                }

                return baos.toByteArray();

			} catch (Exception e) {

				// A body that fails to decompress gives null, which callers report as a success
				// with length 0.
				return result;
			}
		} else {
			try {
				return bos.toByteArray();
			} catch(Exception e) {

				return result;
			}
		}
	}

	/**
	* URLへのPOSTリクエスト（結果はGetRequestEndで通知）
	* @param url 送信先のURL
	* @param writedata 送信データ
	* @param stream_key stream_key
	* @param header リクエストヘッダー（"キー#値"を"&"で連結）
	*/
	public void PostRequest(String url, byte[] writedata, int stream_key,String header){

		//コネクション
		HttpURLConnection con = null;

		try{
			URL u1 = new URL(url);

			if (m_MySSLContext != null && url.startsWith("https://")) {
				con = (HttpsURLConnection)u1.openConnection();
			    HttpsURLConnection.setDefaultSSLSocketFactory(m_MySSLContext.getSocketFactory());

			} else {
				con = (HttpURLConnection)u1.openConnection();
			}

			//パラメータの設定
			//POST送信
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setInstanceFollowRedirects(false);
			// With output enabled, getOutputStream below opens the connection and sends the body;
			// a null or empty body sends no bytes.
			con.setDoOutput(true);

			if(header != null){
				int len = header.length();

				if( len > 0){
					String[] headerdata = header.split("&");
					if(headerdata != null){
						for(int i = 0; i < headerdata.length;i++) {

							String[] params = headerdata[i].split("#");

							if(params != null && params.length >= 2) {
								AppLog.info("Header", "RequestHeader:" + params[0]);
								// ヘッダにキーと値のセットを設定
								con.setRequestProperty(params[0], params[1]);
							}
						}
					}
				}
			}

			// タイムアウト: set before the body is written, since writing it opens the connection
			con.setConnectTimeout(this.timeout);
			con.setReadTimeout(this.timeout);

			if(writedata != null) {
				int len = writedata.length;
				if(len > 0) {
					String endata = null;
					try {
						// UTF-8 is always supported and malformed bytes are replaced rather than
						// thrown, so this decoding only picks a branch and the catch is not
						// reached for bad data.
						endata = new String(writedata, "UTF-8");
						int ret = endata.indexOf("=");
						// A body containing "=" is form text; like any other body it goes out as
						// the given bytes.
						if(ret > -1) {
						    OutputStream out = con.getOutputStream();
						    out.write(writedata);
						    out.close();
						} else {
		                	OutputStream outStream = con.getOutputStream();
							// 電文を書き込む
		                	outStream.write(writedata);
		                	outStream.flush();
		                	outStream.close();
						}

					} catch (UnsupportedEncodingException e) {
					}
				}
			}

			// 接続
			con.connect();

			// Writing the body already opened the connection, so connect() above does nothing more
			// and getResponseCode reads the reply.
			int responseCode = con.getResponseCode();
			if (responseCode == 0) {
				throw new Exception("Status " + responseCode);
			}

			int result_len = 0;
			//ここでデータの取得も実施
			byte[] result = UnZipChack(con);

			if (result != null) {
				result_len = result.length;
			}

			//コネクションの切断
			con.disconnect();

			//イベント発動
			GetRequestEnd(0,"",stream_key, responseCode,result, result_len);

		}catch(Exception e){

			if(con != null){
				//コネクションの切断
				con.disconnect();
			}

			//イベント発動
			byte[] nullbin = new byte[4];
			// Failures are reported exactly as in GetRequest.
			GetRequestEnd(1,"",stream_key,400,nullbin, 0);
		}
	}

	/**
	* ダウンロードエラー通知
	*/
	public void OnDownloadError(){
		// Only sets DownloadService's static error flag; nothing in this class clears it.
		DownloadService.m_CompErrorFlag = true;
	}

	/**
	* ダウンロードディレクトリの設定
	*/
	public void SetDownloadDir(String path){
		downloadDir = path;
	}

	/**
	* 暗号化キーの設定
	*/
	public void SetEncodeKey(String key){
		//今の所使用しない
	}

	/**
	* URLのファイルを保存先へダウンロードする
	* @param url 取得したいファイルのURL
	* @param savepath 保存先（ファイルフルパス）
	* @param stream_key stream_key
	* @param header リクエストヘッダー（"キー#値"を"&"で連結）
	*/
	public void FileDownload(String url, String savepath,int stream_key,String header){
		try{
			// The output file is opened, creating or truncating it, before the URL is parsed, so a
			// failed download can leave an empty or partial file at savepath.
			FileOutputStream fos = new FileOutputStream(savepath);
			URL u1 = new URL(url);

			HttpURLConnection con;
			// Unlike GetRequest and PostRequest, the factory is set on this connection alone, and
			// redirects follow the platform default.
			if (m_MySSLContext != null && url.startsWith("https://")) {
				con = (HttpsURLConnection)u1.openConnection();
				((HttpsURLConnection)con).setSSLSocketFactory(m_MySSLContext.getSocketFactory());
			} else {
				con = (HttpURLConnection)u1.openConnection();
			}

			if(header != null){
				int len = header.length();

				if( len > 0){
					String[] headerdata = header.split("&");
					if(headerdata != null){
						for(int i = 0; i < headerdata.length;i++) {
							String[] params = headerdata[i].split("#");

							if(params != null && params.length >= 2) {
								AppLog.info("Header", "RequestHeader:" + params[0]);
								// ヘッダにキーと値のセットを設定
								con.setRequestProperty(params[0], params[1]);
							}
						}
					}
				}
			}

			// データを受信する設定にする
			con.setUseCaches(false);
			con.setReadTimeout(this.timeout);
			// No status check follows connect: for a 4xx or 5xx reply getInputStream throws, which
			// sends it to the error path.
			con.setConnectTimeout(this.timeout);
			// ネットワークに接続する
			con.connect();

			// データ受信用のストリーム
			DataInputStream in = new DataInputStream(con.getInputStream());
			int len1;
			byte[] ba = new byte[4096];
			int filelen = 0;

			// データをバッファに読み込み、ファイルに書き込み
			while((len1 = in.read(ba)) != -1)
			{
				fos.write(ba, 0, len1);
				filelen += len1;
			}

			in.close();
			fos.close();

			System.out.println("ダウンロード完了しました");
			// Success sends a 100 percent progress event with position, size and count all equal
			// to the bytes written, for example 10240 for a 10 KB file, then completion.
			FileReciveProgress(100 ,filelen,filelen,stream_key,filelen);
			FileReciveComplete(stream_key, filelen);
		}catch(Exception e){
			System.out.println(e + "例外が発生しました");
			// Any failure sends a final 100 percent progress with zero sizes, then an error with
			// status 400 whatever the real cause.
			FileReciveProgress(100 ,0,0,stream_key,0);
			FileReciveError(stream_key,400);
		}
	}

	/**
	 * URLを開くインテント
	 * @param url URL
	*/
	public void OpenUrl(String url){
		// Starts an activity to view the URL, so the fragment must be attached.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}


	IntentFilter progressFilter;
	DownloadProgressBroadcastReceiver progressReceiver;

	/**
	 * Filled by Initialize and set to null by Term.
	 */
	ConnectionSlot[] connections = null;

	static String downloadDir;

	/**
	 * 使用中でない接続を返す（複数ある場合は最後のもの）
	 */
	protected ConnectionSlot getFreeConnection() {
		ConnectionSlot free = null;
		// The loop keeps overwriting, so the highest-index free slot wins: with slots 0 and 2 free
		// it returns slot 2, and null when every slot is in use.
		for (int i = 0; i < connections.length; i++) {
			if (!connections[i].inUse) {
				free = connections[i];
			}
		}
		return free;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Only m_Instance was initialized; it lets go so that a new fragment can take over.
		if (m_Instance != this) return;
		this.Term();
		m_Instance = null;
	}

	public void Term(){

		// connections must exist, so Term is only valid after Initialize.
		for(int i = 0; i < connections.length;i++){
			connections[i] = null;
		}

		connections = null;

		// Needs the activity still attached; onDestroy calls this right after super.onDestroy.
		getActivity().unregisterReceiver(progressReceiver);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Only the first fragment to get here initializes and becomes m_Instance; later ones stay
		// uninitialized, and onDestroy skips Term for them.
		if(m_Instance == null) {
			//すべての初期化をここで行う
			Initialize(20000, 4);
			m_Instance = this;
		}else{
			//インスタンス取得済みの場合何もしない
			return;
		}
	}

	public void GetRequest_Async(String url, int stream_key,String Header){

		// runOnUiThread runs the runnable at once when called on the UI thread and otherwise
		// queues it; the same pattern is used by each async request method.
		getActivity().runOnUiThread(new GetRunnable(this, this, url, stream_key, Header));

	}

	public void DeleteRequest_Async(String url, int stream_key,String Header) {

		getActivity().runOnUiThread(new DeleteRunnable(this, this, url, stream_key, Header));

	}

	public void PostRequest_Async(String url, byte[] writedata, int stream_key ,String Header) {

		try {
			// Logs the body as UTF-8 text before the runnable is queued.
			AppLog.debug("Post:" + new String(writedata, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}

		getActivity().runOnUiThread(new PostRunnable(this, this, url, stream_key, Header, writedata));

	}

	public void PatchRequest_Async(String url, byte[] writedata, int stream_key ,String Header) {

		getActivity().runOnUiThread(new PatchRunnable(this, this, url, stream_key, Header, writedata));

	}

	public void PutRequest_Async(String url, byte[] writedata, int stream_key ,String Header){

		getActivity().runOnUiThread(new PutRunnable(this, this, url, stream_key, Header, writedata));

	}


	public void FileDownload_Async(String url, String save_path, int stream_key, String header) {
		AppLog.debug("FileDownload","URLPath:" + url + ":save_path:" + save_path);

		//header
		if(Authoriz != null) {
			header = "Authorization" + "#" + Authoriz + "&" + header;
			Authoriz = null;
		}

		Intent downloadServiceIntent = new Intent(getActivity(), DownloadService.class);

		// ダウンロード対象のＵＲＩのセット．
		downloadServiceIntent.putExtra("url",url);
		// Without a save path no OutputPath extra is sent.
		if(save_path != null){
			downloadServiceIntent.putExtra("OutputPath",save_path);
		}
		// stream_keyの格納
		downloadServiceIntent.putExtra("sendID",stream_key);
		// The millisecond timeout from Initialize is passed on to the service.
		downloadServiceIntent.putExtra("timeOut",this.timeout);
		downloadServiceIntent.putExtra("requestHeader",header);

		//サービスの開始(以上でダウンロード処理開始)
		getActivity().startService(downloadServiceIntent);
	}

	public boolean isConnectNetwork(){
		// Always reports a connection; no check is made.
		return true;
	}

	/**
	 * 通信結果（DownloadServiceはordinalをネイティブへ渡す）
	 */
	public enum Network_ErrorType {
		/**
		 * The ordinals are Succeed 0, TimeOut 1 and Failed 2, so reordering these changes the
		 * numbers native code receives.
		 */
		Succeed,
		TimeOut,
		Failed
	}

	/**
	 * DownloadServiceの進捗ブロードキャストをネイティブへ渡す
	 */
	class DownloadProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to 0; completion fires only when the percent is exactly 100,
			// after the progress event, with totalByte as the size.
			int completePercent = intent.getIntExtra("completePercent", 0);
			int totalByte = intent.getIntExtra("totalByte", 0);
			int sendID = intent.getIntExtra("sendID", 0);
			// Arguments map as percent, totalByte as position, fileSize as size, sendID, and the
			// read extra last.
			FileReciveProgress(completePercent, totalByte, intent.getIntExtra("fileSize", 0), sendID, intent.getIntExtra("read", 0));
			if (completePercent == 100) {
				FileReciveComplete(sendID, totalByte);
			}
		}
	}

}
