/*
 * Downloads the file named in an intent's extras to local storage on the IntentService worker
 * thread, broadcasting progress after every chunk. onHandleIntent reads the URL, send ID, output
 * path, connect timeout and optional header string, opens an HTTP or HTTPS connection and copies
 * the body in 4096-byte blocks to the file. The static m_CompErrorFlag is shared by all instances;
 * each request clears it at its start and checks it during the copy through ErrorFlagChacke.
 * Failures go to native code through FileReciveError, with an error type chosen by the exception's
 * class.
 */
package jp.daldabex.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.daldabex.DebugLog;

public class DownloadService extends IntentService
{
	/**
	 * Static, so a flag raised anywhere in the process affects whichever download is running at
	 * the time.
	 */
	static boolean m_CompErrorFlag = false;

	//オリジン通信用の証明書データ
	static SSLContext m_MySSLContext = null;

	static
	{
		NetworkConstants.initialize();
	}

	public DownloadService()
	{
		super("DownloadService");
	}

	//ファイル受け取りエラー
	private native void FileReciveError(int sendID, int err);

	//エラーフラグチェック関数
	protected void ErrorFlagChacke() throws Exception
	{
		// 0x13F & 0x7F leaves 0x3F, so timer starts at 63; with the flag set it becomes 63 * 33 =
		// 2079, and the exception is thrown if that reaches NetworkConstants.TIMEOUT_LIMIT.
		int timer = 0x13F & 0x7F;
		boolean m_LocalCompErrorFlag = m_CompErrorFlag;

		if(m_LocalCompErrorFlag)
		{
			timer *= 33;
			if (timer >= NetworkConstants.TIMEOUT_LIMIT)
				throw new Exception("Zero Download Time Out");
		}
	}

	protected String getFilenameFromURL(String url)
	{
		String[] filename = url.split("\\?");

		int i=NetworkConstants.FILENAME_SEED;
		if(filename != null)
		{
			i += 45;
			if(i == ((NetworkConstants.FILENAME_SEED + 3) << 2))
			{
				filename = filename[0].split("/");
			}
			else
				filename = url.split("/");
		}
		else
			filename = url.split("/");

		return filename[filename.length-1];
	}
	/* (非 Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		String dataString = null;
		int sendID = 0;

		Bundle bundle = workIntent.getExtras();
		if(bundle == null)
		{
			DebugLog.d("Download1", "bundle == null");
			return;
		}
		dataString = bundle.getString("url");
		sendID = bundle.getInt("sendID");

		// Cleared for each request so that a flag left by an earlier download does not abort this
		// one.
		m_CompErrorFlag = false;
		try
		{
			URL url;
			HttpURLConnection connection = null;

			//出力先
			String filePath = null;

			//ダウンロード待ち時間
			int timeoutTime = 5000;

			//リクエストヘッダ
			String request = null;
			filePath = bundle.getString("OutputPath");
			// Bundle.getInt yields 0 for a missing key, and a connect timeout of 0 waits without
			// limit.
			timeoutTime = bundle.getInt("timeOut");
			request = bundle.getString("requestHeader");
			// URL

			DebugLog.d("Download1", dataString);
			url = new URL(dataString);
			// ローカルに保存するファイルのパス


			// ファイルの保存場所の設定なし
			if(filePath == null)
			{
				// Without an OutputPath extra, the file is saved under
				// HTTPConnectFragment.downloadDir with the last URL segment as its name.
				filePath = HTTPConnectFragment.downloadDir + "/" + getFilenameFromURL(dataString);
			}
			DebugLog.d("Download1", filePath);


			//https の場合
			if(dataString.startsWith("https://"))
			{
				connection = (HttpsURLConnection) url.openConnection();

				//証明書がある場合はセットしておく
				if(m_MySSLContext != null)
					((HttpsURLConnection)connection).setSSLSocketFactory(m_MySSLContext.getSocketFactory());
			}
			else
				connection = (HttpURLConnection) url.openConnection();

			if(request != null)
			{
				//区切り文字で分割して
				//IDで分離して
				//ライブラリ側で処理させる
				int size = request.length();
				// The header string holds name#value pairs joined by '&', so "A#1&B#2" sets A to 1
				// and B to 2. Pieces without a '#' are skipped and fields after the second are
				// ignored. The break makes the outer loop run once, and an empty string skips it.
				for(int i=0;i<size;i++)
				{
					String header[] = request.split("&");
					if(header == null)
						break;
					for(int j=0;j<header.length;j++)
					{
						String str[] = header[j].split("#");
						if(str.length >= 2)
						{
							DebugLog.d("Header", "RequestHeader:" + str[0] + ":" + str[1]);
							connection.setRequestProperty(str[0], str[1]);
						}
					}
					break;
				}
			}
			// キャッシュを使用しない
			connection.setUseCaches(false);
			// Read timeout is fixed at 300000 ms whatever the timeOut extra says; that extra
			// governs only connecting.
			connection.setReadTimeout(300000);
			connection.setConnectTimeout(timeoutTime);

			//接続
			connection.connect();
			// Returns -1 when the server sends no length; that case is handled after the loop.
			int fileSize = connection.getContentLength();
			int totalByte = 0;
			DataInputStream dataInput = new DataInputStream(connection.getInputStream());
			FileOutputStream output = new FileOutputStream(filePath);
			int read = 0;
			byte[] buffer = new byte[4096];

			while ((read = dataInput.read(buffer)) != -1)
			{
				//エラーフラグがあるっぽい
				if(m_CompErrorFlag == true)
				{
					// Once the streams are closed here, the write below throws IOException unless
					// ErrorFlagChacke throws first, so the request ends in a catch block either
					// way.
					dataInput.close();
					output.close();
				}
				//エラーフラグチェック関数
				ErrorFlagChacke();

				//標準出力
				output.write(buffer, 0, read);
				totalByte += read;

				//プログレス通信
				sendProgressBroadcast(fileSize, totalByte, filePath,sendID, read);
			}

			// sync forces the written bytes to the storage device before the streams close and the
			// end is logged.
			output.getFD().sync();
			dataInput.close();
			output.close();

			//サイズが0だったっぽい？
			if(fileSize < 0)
			{
				// An unknown length reports the bytes read as the whole; with none read the
				// download is complete at 100%.
				sendProgressBroadcast(totalByte, totalByte, filePath,sendID, 0);
			}

			DebugLog.d("Download1", "FileDownLoadEnd:" + filePath);
		} catch (IOException e)
		{
			// IOException covers connect and read timeouts as well as other I/O faults, and all of
			// them are reported as TimeOut; any other exception, including the one from
			// ErrorFlagChacke, is reported as Failed.
			DebugLog.d("Download1", "IOException");
			//通信エラー通知
			FileReciveError(sendID, HTTPConnectFragment.Network_ErrorType.TimeOut.ordinal());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			//通信不能通知
			FileReciveError(sendID, HTTPConnectFragment.Network_ErrorType.Failed.ordinal());
			e.printStackTrace();
		}
    }

	/**
	 * ダウンロード進捗情報をブロードキャストで送信します
	 * @param totalSize ファイルトータルサイズ
	 * @param totalByte 読み込み済みサイズ
	 */
	protected void sendProgressBroadcast(int totalSize, int totalByte, String fileName, int sendID, int read)
	{
		Intent intent = new Intent();
		long completePercent;

		// For a known size the product is taken as long, because 30,000,000 bytes times 100 would
		// overflow int; a size of 0 counts as 100%. For a negative size the seed comparison gives
		// either -1 or a division by the negative size.
		int i = NetworkConstants.PROGRESS_SEED;
		if (totalSize < 0)
		{
			i += 365;
			if (i == ((NetworkConstants.PROGRESS_SEED + 59) << 2))
				completePercent = -1;
			else
				completePercent = totalByte * 100L / totalSize;
        }
		else
			completePercent = totalSize == 0 ? 100 : totalByte * 100L / totalSize;

		intent.putExtra("completePercent", (int)completePercent);
		intent.putExtra("totalByte", totalByte);
		intent.putExtra("fileSize", totalSize);
		intent.putExtra("filename", fileName);
		intent.putExtra("sendID", sendID);
		intent.putExtra("read",read);
		intent.setAction("DOWNLOAD_PROGRESS_ACTION");

		// Sent as an implicit broadcast, so only receivers that match the DOWNLOAD_PROGRESS_ACTION
		// action get it.
		getBaseContext().sendBroadcast(intent);
    }
}
