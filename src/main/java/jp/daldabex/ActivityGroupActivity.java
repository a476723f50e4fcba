/*
 * Hosts a native game engine in one Android activity: it loads the native libraries, hands itself
 * to native code, attaches headless fragments for purchase, main rendering, sub views, HTTP, sound
 * and posting, and forwards lifecycle, touch and back-key events to native methods. A static
 * instance and layout let other classes reach the activity. It also wraps a game services client
 * for sign-in, achievements and leaderboards, counting connection attempts in a system integer
 * held by the main fragment, and sends ad conversion and analytics events. Activity results are
 * routed to the sign-in client, the post fragment's static state or the purchase fragment.
 */
package jp.daldabex;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gameservice.play.games.client.helper.GameClient;
import com.gameservice.play.games.client.helper.GameClientListener;
import com.gameservice.play.games.client.helper.impl.GameClientImpl;
import com.google.android.gms.common.ConnectionResult;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.daldabex.network.HTTPConnectFragment;
import jp.daldabex.purchase.PurchaseFragment;
import jp.daldabex.sound.SoundFragment;

/**
 * Only one instance is fully set up; an instance created while m_Instance is already set gets only
 * its window setup in onCreate.
 */
public class ActivityGroupActivity extends Activity implements GameClientListener {
	
	/**
	 * Set true in onConnected and never cleared in this class; onStart reconnects only once it is
	 * true, and the achievement and leaderboard screens also require it.
	 */
	private static boolean connected = false;

	static { System.loadLibrary("stlport_shared"); };
	static { System.loadLibrary("LibTest"); };
	
	protected Handler handler = null;
	
	/**
	 * Holds the first fully created instance and is cleared in appFinish and onDestroy, so static
	 * callers must allow for null.
	 */
	public static ActivityGroupActivity	m_Instance = null;
	/**
	 * Full-size frame layout added over the content view in onCreate.
	 */
	public static FrameLayout			m_Layout = null;
	
	/**
	 * Implemented in the native libraries loaded by the static blocks above and called from the
	 * lifecycle and input handlers below.
	 */
	private native void OnResume();
	private native void OnSuspend();
    private native void SetActivityJavaObject();
    private native void setTouch(int button, int action, int x, int y);
    private native void PushBackKey(int action);
    private native void SetMainTouchOn();
    /**
     * True from onCreate or onResume until onPause.
     */
    public static boolean				isForground =false ;
	protected int 						navigationVisibility = 0;
	protected int						screenWidth = 0;
	protected int						screenHeight = 0;
	protected boolean					paused = false;
	protected int						timeoutMillis = 3000;
	protected AdManager					adManager = null;
	/**
	 * When true, the next back key press is not passed to native code; the flag clears itself on
	 * that press's key-up.
	 */
	public boolean						m_BackKeySkip = false;
	
	////// アチーブメント用 //////
	GameClient	playClient;

	////// Permission用 //////
	private static int permissionRequestCode = 3333;
	
	@Override
	public void onError( ConnectionResult	result ){
		AppLog.e("Google Play Service", "onError: ErrorCode" + result.getErrorCode());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	}
	
    /**
     * Clears the static instance before finishing so other classes stop using it, then ends the
     * whole process instead of waiting for the activity to be destroyed.
     */
    public void appFinish()
    {
    	m_Instance = null;
    	finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public ActivityGroupActivity()
    {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
        // Window features must be requested before any content is added, so this precedes
        // addContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        
        // A second instance stops here with no fragments, game client or ad manager, so its
        // playClient and adManager stay null.
        if (m_Instance != null) return;
        isForground = true;	
        playClient	= new GameClientImpl(this, this);
        paused = false;
        AppLog.init(this);
        
        m_Instance = this;

        // このタイミングでFrameLayoutを追加する
        m_Layout = new FrameLayout(this);
        
        addContentView(m_Layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth  = metrics.widthPixels;
        screenHeight = metrics.heightPixels;		

        NavigationInvisible();
        
        PurchaseFragment fragment 				= new PurchaseFragment();
        MainFragment main_fragment				= new MainFragment();
        SubViewFragment subview_fragment 		= new SubViewFragment();
        HTTPConnectFragment http_frag			= new HTTPConnectFragment();
        SoundFragment sound_frag				= new SoundFragment();
        PostFragment post_frag					= new PostFragment();

        
        // Each fragment is added without a container under a tag that findFragmentByTag can look
        // up; the single commit attaches all six together.
        fragmentTransaction.add(fragment,		"LT_PurchaseFragment");
        fragmentTransaction.add(main_fragment,	"LT_MainFragment");
        fragmentTransaction.add(subview_fragment, "LT_SubViewFragment");
        fragmentTransaction.add(http_frag,		"LT_HTTPConnectFragment");
        fragmentTransaction.add(sound_frag,		"LT_SoundFragment");
        fragmentTransaction.add(post_frag,     "LT_PostFragment");

        fragmentTransaction.commit();
        
        // commit only schedules the transaction, so the fragments are attached later on the main
        // thread, not necessarily before native code receives this activity.
        SetActivityJavaObject();
        /*** Adforce Connection **/
        adManager  = new AdManager(this);
        adManager.sendConversion("default");
		
	    // Runtime permissions exist from API 23, which the greater-than-LOLLIPOP_MR1 test selects;
	    // the request is made only while the system would not show a rationale, such as on first
	    // launch.
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
	    	if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
	    		if(!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
	    			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
	    		}
	    	}
	    }
    }
    

	@Override
	protected void onDestroy() {
		super.onDestroy();

		m_Instance = null;
    	android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onPause() {
		AppLog.d("Pause","onPause");
		super.onPause();
		SoundFragment.pause();
        OnSuspend();
		isForground = false;
		
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
		    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    		paused = true;
        }
		// runOnUiThread runs this at once because onPause is already on the UI thread.
		runOnUiThread(new Runnable() {
            public void run() {
    			MainFragment.instance.OnPause();
            }
        });

	}

	@Override
	protected void onResume() {
		AppLog.d("Resume","onResume");
		super.onResume();

        // The GL surface is resumed only once MainFragment exists, and is skipped on the one
        // device model named in the test.
        if ((MainFragment.instance != null) && (android.os.Build.MODEL.equalsIgnoreCase("LGL21") == false))
        {
        	MainFragment.instance.mGLSurfaceView.onResume();
        }

		SoundFragment.resume();
        OnResume();
		isForground = true;

		
		// Immersive flags are set again on every resume, since onPause replaced them with the
		// layout flag alone.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)){
            runOnUiThread(new Runnable() {
                public void run() {
                  NavigationInvisible() ;
                }
            });		
		}
	
		// Only the first instance builds the ad manager.
		if (adManager != null) adManager.sendReengagementConversion(this.getIntent());
		AnalyticsManager.sendStartSession(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GameClientImpl.RC_SIGN_IN) {
			if (resultCode == RESULT_OK) { // ログイン成功。
				playClient.connect(); // 再度接続リクエストを発行。
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		// Results from these two screens with any other code fall through and reach the purchase
		// fragment branch below.
		if (requestCode == GooglePlayGame.RC_LEADER_BOARD || requestCode == GooglePlayGame.RC_ACHIEVEMENT_UI) {
			// 10001: the game services connection has to be re-established
			if(resultCode == 10001){
				if(playClient.isConnected()) {
					playClient.disconnect();
				}
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		}
		
		// A cancelled result gives CANCEL and any other result gives OK. With launch mode
		// singleTask or singleInstance, a cancel is set back to OK, so the state is always OK.
		if (requestCode == PostFragment.TWEET_RESULT_CODE) {
			if(resultCode == RESULT_CANCELED){
				PostFragment.m_nTweetState = PostFragment.TWEET_STETE_CANCEL;
			}else{
				PostFragment.m_nTweetState = PostFragment.TWEET_STETE_OK;
			}
			if(PostFragment.m_nTweetLunchMode >= ActivityInfo.LAUNCH_SINGLE_TASK){
				if(resultCode == RESULT_CANCELED){
					PostFragment.m_nTweetState = PostFragment.TWEET_STETE_OK;
				}
			}
		}
		else if (PurchaseFragment.m_Instance != null){	
			PurchaseFragment.m_Instance.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);	
	}
	
	/**
	 * Returns true only when already connected; otherwise it starts a connection if none is in
	 * progress and returns false, so the caller polls until true.
	 */
	public boolean ChackGoogleServiceSignIn(){
		if (playClient == null) return false;
		if (playClient.isConnecting()) return false; // 接続処理中
		if (!playClient.isConnected()) {
			playClient.connect(); // 接続リクエストを発行。
			return false;
		}
		return true;
	}
    
	@Override
	protected void onStart() {
		super.onStart();
		// connected is static, so this reconnects only after a connection has succeeded earlier in
		// this process.
		if(connected == true){
			if(playClient != null){
				playClient.connect(); // 接続リクエストを発行。
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a connection still in progress is dropped; an established connection is kept across
		// stop.
		if(playClient != null && playClient.isConnecting()){
			playClient.disconnect(); // disconnected。
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The masked action becomes a code for native code: UP and CANCEL give 3, POINTER_UP gives
		// 0, DOWN gives 2, and MOVE, POINTER_DOWN and the rest give 1.
		final int touchEvent = event.getAction()&MotionEvent.ACTION_MASK;
		final int nTouchCount = event.getPointerCount();
		int	buttonEv = 3;
		switch (touchEvent) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			buttonEv = 3;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			buttonEv = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			buttonEv = 2;
			break;
		default:
			buttonEv = 1;
			break;
		}
		
		// Every pointer is reported on each event by pointer id, but only the one at the action
		// index gets the action code; the rest get 1. With two fingers down and the second
		// lifting, index 1 is sent with 0 and index 0 with 1.
		for(int i = 0; i  < nTouchCount; i++ ){
			if(event.getActionIndex() == i){
				setTouch( event.getPointerId(i), buttonEv, (int)event.getX(i), (int)event.getY(i) );
			}else{
				setTouch( event.getPointerId(i), 1, (int)event.getX(i), (int)event.getY(i) );
			}
		}
	
		return super.onTouchEvent(event);
	}

	
	@Override
    public boolean dispatchKeyEvent(KeyEvent e){
		
		if( (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) ){
			if(e.getAction() == KeyEvent.ACTION_UP ){
				// On KitKat and later, releasing either volume key reapplies immersive mode
				// through the main fragment.
				if( ( e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN )||( e.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP )){
			         runOnUiThread(new Runnable() {
			                public void run() {
								MainFragment.instance.NavigationInvisible();
			                }
			            });
				}
			}
		}
		// Back is always consumed and never reaches super, so the platform does not finish the
		// activity; native code gets 0 on down and 1 on up, with SetMainTouchOn called just before
		// the up.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			String strAction = "";
			switch (e.getAction()) {
			case KeyEvent.ACTION_DOWN:
				strAction = "Key Down";
				if (m_BackKeySkip == false)
				{
				    PushBackKey(0);
				}
				break;
			case KeyEvent.ACTION_UP:
				strAction = "Key Up";
				if (m_BackKeySkip == false)
				{
				   SetMainTouchOn();
				   PushBackKey(1);
				}
				// Clearing on key-up makes the skip flag cover only the press that ends here.
				m_BackKeySkip = false;
				break;
			default:
				break;
			}
	        AppLog.d("KeyEvent", strAction + ": KeyCode=" + e.getKeyCode());
	        return true;
		}
		return super.dispatchKeyEvent(e);
	}
	/**
	 * Runs on the UI thread and drops the unlock without notice while the client is not connected.
	 */
	public void UnlockAchievement(final String achivementCode) {
		runOnUiThread(new Runnable() {
			 public void run() {
					
						 if (playClient.isConnected() == false) return;
						 
						AppLog.d(getPackageName(), "Unlock achievement code: " + achivementCode);
						playClient.unlockAchievement(achivementCode);
			 	}
		});
    }
	
	public void IncrementAchievement(final String achivementCode) {
		runOnUiThread(new Runnable() {
			 public void run() {
			   if (playClient.isConnected() ==false) return ;
				
					AppLog.d(getPackageName(), "Unlock achievement code: " + achivementCode);
					// Adds one step per call through the Games API using the wrapped client.
					com.google.android.gms.games.Games.Achievements.increment(playClient.getGameClient(), achivementCode, 1);
			 	}
		});
    }
	public void OpenAchievementUI() {
		runOnUiThread(new Runnable() {
			 public void run() {
				 if (playClient.isConnected() ==false) return ;
				 // Needs both a live connection and the static flag; the result returns to
				 // onActivityResult with RC_ACHIEVEMENT_UI.
				 if (connected == false) return ;
					AppLog.d(getPackageName(), "Open achivement UI.");
					startActivityForResult(com.google.android.gms.games.Games.Achievements.getAchievementsIntent(playClient.getGameClient()), GooglePlayGame.RC_ACHIEVEMENT_UI); 
			 	}
		});
	}
    /**
     * IMMERSIVE_STICKY keeps the bars hidden and lets a swipe show them only briefly; before
     * KitKat nothing changes.
     */
    public void NavigationInvisible(){
    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
	        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | 
	        		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 
	        		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
	        		View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	        navigationVisibility = 0;
        }
    }
    
    /**
     * Lets callers on any thread apply NavigationInvisible, which touches the decor view and so
     * must run on the UI thread.
     */
    public void SetNavigationInvisible(){
    	runOnUiThread(new Runnable() {
			 public void run() {
				    NavigationInvisible();
			 	}
		});
    }
    
    public void ConnectGooglePlayService(){
		if (playClient == null) return; 
		if (playClient.isConnected() == true) return; // すでに接続されていた場合
		if (playClient.isConnecting() == true) return; // 接続処理中
		
		// GooglePS_Connect_State counts attempts: below 2 it becomes 2, from 2 to 4 it rises by
		// one, and at 5 no connection is made. From 0, four calls connect, writing 2, 3, 4 and 5,
		// and the fifth returns early until onConnected writes 1. Without a main fragment no count
		// is kept and connect is tried without limit.
		MainFragment mainFragment = MainFragment.instance;
		if (mainFragment != null) {
			int nState = mainFragment.PullSystemIntData("GooglePS_Connect_State");
			if (nState >= 5) return; // Max
			if (nState >= 2) nState++;
			else nState = 2;
			mainFragment.PutSystemIntData("GooglePS_Connect_State", nState);
		}
		playClient.connect();
	}
	
	public void DisconnectGooglePlayService(){
		if(playClient != null){
			playClient.disconnect(); // disconnected。
		}
	}
	
	/**
	 * Gives 1 or 0 instead of a boolean, and 0 when no client was created.
	 */
	public int isConnectedGooglePlayService(){
		if (playClient == null) return 0; 
		return playClient.isConnected() == true ? 1 : 0;
	}
	
	public int isConnectingGooglePlayService(){
		if (playClient == null) return 0; 
		return playClient.isConnecting() == true ? 1 : 0;
	}


	/**
	 * Same guards as the achievement screen; the board id goes straight into the intent and the
	 * result returns with RC_LEADER_BOARD.
	 */
	public void OpenLeaderBoardUI(final String strBoardId) {
		runOnUiThread(new Runnable() {
			 public void run() {
				 if (playClient.isConnected() ==false) return ;
				 if (connected == false) return ;
					AppLog.d(getPackageName(), "SBBoard id:" + strBoardId);
					Intent i = com.google.android.gms.games.Games.Leaderboards.getLeaderboardIntent(playClient.getGameClient(), strBoardId);
					startActivityForResult(i, GooglePlayGame.RC_LEADER_BOARD); 
			 	}
		});
	}
    public void OpenAllLeaderBoardsUI() {
    	runOnUiThread(new Runnable() {
			 public void run() {
				 if (playClient.isConnected() ==false) {
					 		return;
				 }
				 if (connected == false) return ;
					AppLog.d(getPackageName(), "OpenAllLeaderBoardsUI");
					// RC_LEADER_BOARDS is not among the codes checked for 10001 in
					// onActivityResult, so its result falls through to the purchase fragment.
					startActivityForResult(com.google.android.gms.games.Games.Leaderboards.getAllLeaderboardsIntent(playClient.getGameClient()), GooglePlayGame.RC_LEADER_BOARDS); 
			 	}
		});
    }
    
    /**
     * A new LtvManager wraps the shared adManager on each call; the analytics event is named by
     * purchaseid with a count of 1.
     */
    public void	LtvPointRegist(int nPoint, String purchaseid){
    	LtvManager ltvManager = new LtvManager(adManager);
    	ltvManager.sendLtvConversion(nPoint);
    	AnalyticsManager.sendEvent(this, purchaseid, null, null, 1);
    }
    
    /**
     * strPrice must be a whole-number string: it is sent as text and also parsed with
     * Integer.parseInt, which throws NumberFormatException for a value such as "120.5". The
     * currency is fixed to JPY in both reports.
     */
    public void	LtvPurchaseRegist(int nPoint, String strPrice, String purchaseid){
    	LtvManager ltvManager = new LtvManager(adManager);
    	ltvManager.addParam("_price", strPrice);
    	ltvManager.addParam("_currency", "JPY");
    	ltvManager.sendLtvConversion(nPoint);
    	AnalyticsManager.sendEvent(this, purchaseid, null, null, null, null, "", Integer.parseInt(strPrice), 1 , "JPY");
    }

	/**
	 * The score is dropped without notice while not connected; unlike the screens, this does not
	 * check the static flag.
	 */
	public void SubmitScore(final String strBoardId, final int nScore){
    	runOnUiThread(new Runnable() {
			 public void run() {
				 if (playClient.isConnected() == false) return;
			
					com.google.android.gms.games.Games.Leaderboards.submitScore(playClient.getGameClient(), strBoardId,nScore);
			 	}
		});
    }

	@Override
	public void onConnected(Bundle bundle) {
		/***** Google PlayServiceの接続フラグセット *****/
		connected = true;
		// Writing 1 resets the attempt count, so the next ConnectGooglePlayService call starts
		// again at 2.
		MainFragment mainFragment = MainFragment.instance;
		if (mainFragment == null) return; 
		mainFragment.PutSystemIntData("GooglePS_Connect_State", 1);
	}
}
