/*
 * Launches sharing and messaging targets from a headless fragment: each call method checks whether
 * an app package is installed, builds either an app-scheme URI or a web fallback, and starts an
 * activity through the fragment's activity or through ActivityGroupActivity.m_Instance. Text put
 * into URLs passes through get64Str first. The two tweet methods reset the static tweet state to
 * waiting and start their activity for result under TWEET_RESULT_CODE, and getTweetState reads
 * that state back. The two screenshot methods share one pipeline: check write permission, get a
 * bitmap, cap its width at 1024, then write JPEG or PNG into the app's external files directory.
 */
package jp.daldabex;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PostFragment extends Fragment {

	/**
	 * Request code passed to startActivityForResult by both tweet methods, so a result handler can
	 * tell tweet results apart from other requests.
	 */
	public static final int TWEET_RESULT_CODE = 3331;
	public static final int TWEET_STETE_WAIT = 0;
	public static final int TWEET_STETE_OK = 1;
	public static final int TWEET_STETE_CANCEL = 2;
	
	
	/**
	 * Static, so every instance and any outside code share one value; callTwitter and callTwitter2
	 * set it to TWEET_STETE_WAIT on each call, and nothing shown here sets the other two states.
	 */
	public static int m_nTweetState;
	/**
	 * Starts each tweet call as ActivityInfo.LAUNCH_MULTIPLE; callTwitter2 replaces it with the
	 * launch mode of the matched share activity.
	 */
	public static int m_nTweetLunchMode;
	
	native private void SetPostJavaObject();
	
	
	/**
	 * The native call runs inside the constructor, so it happens once for every instance before
	 * any other method can be called.
	 */
	public PostFragment(){
		SetPostJavaObject();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// No view is returned, so the fragment has no UI; methods that call getActivity() still
		// need it attached to an activity.
		return null;
	}
	
	
	
	//!*************************************************************************
	//!   Lobiコミュ呼び出し
	//!
	//!*************************************************************************
	public void openLobiCommunity(String gameId){
		
		PackageManager packageManager = getActivity().getPackageManager();
		
		String	uriStr;
		
		Intent intent = packageManager.getLaunchIntentForPackage("com.kayac.nakamap");
        // Installed app gets the app-scheme deep link; otherwise the same gameId opens the web
        // page. Both carry the same backScheme.
        if (intent != null){
        	uriStr = String.format("lobi://game_community?gameId=%s&backScheme=%s", gameId,"sample.scheme://sample.host.example/appopen");
        }else{
        	uriStr = String.format("https://web.lobi.co/special/community-lp/%s?backScheme=%s", gameId,"sample.scheme://sample.host.example/appopen");
        }
        
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
        getActivity().startActivity(intent);
		
	}
	
	//!*************************************************************************
	//!   URLエンコード変換
	//!
	//!*************************************************************************
	static public String get64Str(String message){
		// Null passes straight through, so callers that concatenate the result get the text "null"
		// in their URL.
		if ( message == null ){
			return null;
		}
		
		String retStr = null;
		try {
			// Form-style URL encoding: "a b&c" becomes "a+b%26c". UTF-8 is a charset every Java
			// platform must support, so the catch branch should not normally run.
			retStr = URLEncoder.encode(message,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			retStr = null;
		}
		
		return retStr;
	}
	
	
	
	//!*************************************************************************
	//!   LINE
	//!
	//!*************************************************************************
	public void callLine( String inTxt ){
		// Both branches URL-encode the text; only the scheme differs, app scheme when the package
		// exists and the web share URL otherwise.
		if ( isAppInstalled("jp.naver.line.android") == true ){
			DebugLog.v( "Line install Chack OK" );
			String url = "line://msg/text/" + get64Str(inTxt);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}else{
			String url = "http://line.me/R/msg/text/?" + get64Str(inTxt);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}
	}
	
	public void callLine2( String inTxt, String imgP ){
		
		// Absolute path of imgP inside the app's external files directory; the image is expected
		// to have been written there already, for example by CaptureScreenShot with the same name.
		String write = getActivity().getExternalFilesDir(null).getPath() + "/" + imgP;

		// With the app present, the file path is appended to the image URI as is and inTxt is not
		// used; without it, only the text is shared through the web URL.
		if( isAppInstalled("jp.naver.line.android") == true ){
			DebugLog.v( "Line install Chack OK" );
			String url = "line://msg/image" + write;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}else{
			String url = "http://line.me/R/msg/text/?" + get64Str(inTxt);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		}
	}
	
	
	
	//!*************************************************************************
	//!   Mailer
	//!
	//!*************************************************************************
	public void callMailer(String address, String title, String text)
	{
		
		DebugLog.d("Bridge", address);
		DebugLog.d("Bridge", title);
		DebugLog.d("Bridge", text);
		
		// Recipient goes in EXTRA_EMAIL as a one-element array rather than in the mailto URI, and
		// ACTION_SENDTO with "mailto:" limits the chooser to mail apps.
		Uri uri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address} );
		intent.putExtra(Intent.EXTRA_SUBJECT,title);
		intent.putExtra(Intent.EXTRA_TEXT,text);
		// NEW_TASK lets the mail app open in its own task separate from this app's stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		ActivityGroupActivity.m_Instance.startActivity(intent);	
		
		return;
    }

    
	
	//!*************************************************************************
	//!   FaceBook
	//!
	//!*************************************************************************
    public void callFacebook( String inTxt ){
		// Both branches open a fixed page; inTxt is not passed to either intent.
		if( isAppInstalled("com.facebook.katana") ){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("facebook://facebook.com/inbox"));
			ActivityGroupActivity.m_Instance.startActivity(intent);
		 }else{
			 Uri uri = Uri.parse("https://ja-jp.facebook.com/");
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			 ActivityGroupActivity.m_Instance.startActivity(intent);			
		}
    }
    
    
	//!*************************************************************************
	//!   Twitter
	//!
	//!*************************************************************************
    public void callTwitter( String inTxt ){
		// Reset before launching, so getTweetState reports waiting until something else updates
		// the static field.
		m_nTweetState 		= TWEET_STETE_WAIT;
		m_nTweetLunchMode 	= ActivityInfo.LAUNCH_MULTIPLE;
		
		if( isAppInstalled("com.twitter.android") ){
			
			Uri uri = Uri.parse("twitter://post?message=" + get64Str(inTxt));
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            ActivityGroupActivity.m_Instance.startActivityForResult(intent,TWEET_RESULT_CODE);
			
		 }else{
				Uri uri = Uri.parse("http://twitter.com/intent/tweet?text=" + get64Str(inTxt));
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				ActivityGroupActivity.m_Instance.startActivityForResult(intent,TWEET_RESULT_CODE);
			
		}
    }
    
    /**
     * Sends text plus an image stream, with the URI built from a plain file path, to the share
     * activity of the installed app.
     */
    public void callTwitter2( String inTxt, String imgP ){
		m_nTweetState 		= TWEET_STETE_WAIT;
		m_nTweetLunchMode 	= ActivityInfo.LAUNCH_MULTIPLE;
		
		//画像ファイルのパスに変換
		String write = getActivity().getExternalFilesDir(null).getPath() + "/" + imgP;

		if( isAppInstalled("com.twitter.android") ){
			
	        Intent share = new Intent(Intent.ACTION_SEND);
	        share.setType("text/plain");
	        //テキストセットします。
	        share.putExtra(Intent.EXTRA_TEXT,inTxt);
	        //画像のURIをセットします。指定のファイル名で保存されている事が前提です。
	        share.putExtra(Intent.EXTRA_STREAM,Uri.parse(write));
	        
	        PackageManager packageManager = getActivity().getPackageManager();

	        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(share, 0);
	        
	        // Takes the first resolved activity whose package matches, pins the intent to it, and
	        // returns. If none matches, nothing is launched and the state stays waiting.
	        for(ResolveInfo info : resolveInfoList){
	        	
	        	ActivityInfo activity = null;
	        	
	            if( "com.twitter.android".equals(info.activityInfo.packageName) ){
	            	activity = info.activityInfo;
	            	ComponentName componentName = new ComponentName(activity.applicationInfo.packageName, activity.name);
	            	
	            	// Records the target's launch mode so code reading this static field can know
	            	// how the share screen was started.
	            	m_nTweetLunchMode = activity.launchMode;
	            	
	            	share.setComponent(componentName);
	            	ActivityGroupActivity.m_Instance.startActivityForResult(share,TWEET_RESULT_CODE);
	            	
	            	return;
	            }
	        }
	        
		 }else{
			 // Without the app, the store page is opened instead, still for result under the same
			 // request code.
			 Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android&hl=ja");
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			 ActivityGroupActivity.m_Instance.startActivityForResult(intent,TWEET_RESULT_CODE);
		}

    }
    
    
	public int getTweetState(){
		return m_nTweetState;
	}
    
    
	//!*************************************************************************
	//!   アプリインストールの有無を調べる
	//!
	//!*************************************************************************
	boolean isAppInstalled(String packageName) {
		// Both lookups must succeed; a NameNotFoundException from either one reports the package
		// as missing.
		PackageManager pm = ActivityGroupActivity.m_Instance.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			pm.getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	
	
	
	//!*************************************************************************
	//!   画面をキャプチャして保存する
	//!
	//!*************************************************************************
	public int CaptureScreenShot( String fileName, int mode ){
		
		int ret = 0;
		
		 Bitmap mBitmap = null;
		
		 
			// Only API 23 and later have runtime permissions, so the check is skipped on
			// LOLLIPOP_MR1 and older; without the grant the method returns 0 and writes nothing.
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ){
				
				if( getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED ){
					return ret;
				}
			}
		 

        //ファイルパスを決める
        String strSDPath = getActivity().getExternalFilesDir(null).getPath();

        //ファイル名を欲しい文字に変える
        String write = strSDPath + "/" + fileName;
        
        DebugLog.v( "SaveScreenShot", "write:"+write );       
        
		// A null capture ends the call with 0 before any file is opened.
		mBitmap = GLRenderer.capture();	 
		 
		if( mBitmap==null ){
			return ret;
		}
		 
        int nW = mBitmap.getWidth();
        int nH = mBitmap.getHeight();
        
        // Despite the loop, the body runs at most once because of the break. Example: 4096x3000
        // gives fDivX 0.25, so 1024x750. The compound assignment multiplies as float and truncates
        // back to int.
        while( nW > 1024 ) {
            float fDivX = 1024.0f / nW;
            
            nW *= fDivX;
            nH *= fDivX;
            
            break;
        }
        
        DebugLog.v( "Capture", "size:"+ nW + ","+ nH );
        
        
        
         //出力データ
        FileOutputStream out2 = null;
        
        
        Bitmap dsBitmap= Bitmap.createScaledBitmap(mBitmap,nW , nH ,false);
        
        try {
            // append is false, so an existing file of the same name is overwritten.
            out2 = new FileOutputStream(write,false);
            boolean compressed;
            switch( mode ){
            // Mode 0 selects JPEG; any other value falls to PNG, which ignores the quality
            // argument.
            case 0:	compressed = dsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out2); 	break;
            default:	compressed = dsBitmap.compress(Bitmap.CompressFormat.PNG,  100, out2);	break;
            }
            out2.flush();
            // The method returns 1 only when compress succeeds and flush completes without an
            // exception. Every other path returns 0.
            if (compressed) ret = 1;
        } catch (Exception e) {
        	DebugLog.v( "Capture", "failed" );
            e.printStackTrace();
        } finally {
            if (out2 != null) {
                try {   
                	// sync forces the bytes to storage before close; an IOException from either is
                	// swallowed and does not change ret.
                	out2.getFD().sync(); 
                	out2.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
		
		return ret;
	}
	
	
	
	//!*************************************************************************
	//!   スクリーンショットを保存する
	//!
	//!*************************************************************************
    public int SaveScreenShot( String fileName, byte[] byteData, int mode ){
		
		int ret = 0;
		
		 Bitmap mBitmap = null;
		
		 
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ){
				
				if( getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED ){
					return ret;
				}
			}
		 

        //ファイルパスを決める
        String strSDPath = getActivity().getExternalFilesDir(null).getPath();

        //ファイル名を欲しい文字に変える
        String write = strSDPath + "/" + fileName;
        
        DebugLog.v( "SaveScreenShot", "write:"+write );       
        
		// Returns null for bytes that do not decode to an image, which leads to the early return
		// of 0 below.
		mBitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
		 
		if( mBitmap==null ){
			return ret;
		}
		 
        int nW = mBitmap.getWidth();
        int nH = mBitmap.getHeight();
        
        // Same single-pass cap as in CaptureScreenShot: width over 1024 is scaled to 1024 and
        // height by the same ratio, so the aspect ratio holds apart from truncation.
        while( nW > 1024 ) {
            float fDivX = 1024.0f / nW;
            
            nW *= fDivX;
            nH *= fDivX;
            
            break;
        }
        
        DebugLog.v( "Capture", "size:"+ nW + ","+ nH );
        
        
        
         //出力データ
        FileOutputStream out2 = null;
        
        
        Bitmap dsBitmap= Bitmap.createScaledBitmap(mBitmap,nW , nH ,false);
        
        try {
            out2 = new FileOutputStream(write,false);
            boolean compressed;
            switch( mode ){
            case 0:	compressed = dsBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out2); 	break;
            default:	compressed = dsBitmap.compress(Bitmap.CompressFormat.PNG,  100, out2);	break;
            }
            out2.flush();
            // A caller sees 0 for a missing permission, undecodable data, a failed compress, or an
            // exception while writing, and 1 only after a successful compress and flush.
            if (compressed) ret = 1;
        } catch (Exception e) {
        	DebugLog.v( "Capture", "failed" );
            e.printStackTrace();
        } finally {
            if (out2 != null) {
                try {   
                	out2.getFD().sync(); 
                	out2.close();
                } catch (IOException e) {
                    // nop
                }
            }
        }
		
		return ret;
	}
}
