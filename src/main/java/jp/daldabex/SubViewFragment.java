/*
 * Hosts Android overlays (web views, editable text views, camera views, an FPS readout, a loading
 * spinner and a close button) on top of a frame layout, driven mostly by calls coming from native
 * code. Each overlay is tracked as a ViewEntry keyed by an integer index in viewEntries. Create
 * and remove calls update that list on the calling thread, then build, attach or detach the
 * Android view in a runOnUiThread task, so an entry can briefly exist with a null view. Removal
 * sets an entry's id to -1 so that lookups by index skip it from then on, and the UI task later
 * drops it from the list. The first onActivityCreated sets activity, layout and the static
 * instance that most other methods depend on.
 */
package jp.daldabex;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.square_enix.android_googleplay.valkyriejp.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One live instance is reached statically through instance, both by the static helpers below and
 * by the native side registered in onActivityCreated.
 */
public class SubViewFragment extends Fragment
{
	//--------------------//-----------------
	//Javaからインスタンスを取得する場合にnativeで用意
	private native void	SetViewActivityJavaObject();
	/**
	 * Native callback used as the common "user backed out" path: the loading dialog's cancel
	 * button, the web view back key when there is no history, and the close button.
	 */
	final native void OnWebViewCancel();
	final native boolean WebViewSelectLink( String url, boolean flag );
	//--------------------//-----------------
	private int viewPosChange;
	Activity activity;
	/**
	 * Set by the first onActivityCreated while it is null, and cleared in onDestroy only when it
	 * still points at this fragment.
	 */
	static SubViewFragment instance;
	/**
	 * Container for every overlay in viewEntries, found by R.id.layout in the activity or created
	 * on first setup.
	 */
	FrameLayout layout;
	// The engine's thread adds and looks up while the UI thread removes; loops hold the list.
	List<ViewEntry> viewEntries = Collections.synchronizedList(new ArrayList<ViewEntry>());
	/**
	 * Created only when AppLog.enabled is true; otherwise it stays null.
	 */
	public static FpsView fps_view = null;
	/**
	 * Null means no spinner is showing. CreateLoadingDialog builds one only when this is null, and
	 * every dismiss path sets it back to null.
	 */
	ProgressDialog loadingDialog=null;
	protected ColorStateList textColors;
	protected ColorStateList hintTextColors;
	protected int gravity;
    /**
     * Fallback text returned by GetTextViewString when no live text view matches, and stored by
     * SetTextViewString when no live view exists.
     */
    String textViewString = "";
    /**
     * Set while fadeOutWebView runs and cleared by its end listener; RemoveWebView also clears
     * webViewAnimating and dataPending.
     */
    boolean webViewFading = false;
    boolean webViewAnimating = false;
    boolean dataPending = false;
    int pendingDepth;
	/**
	 * Static, so SetOffset works before any fragment instance exists.
	 */
	static int offsetX = 0;
	static int offsetY = 0;
	/**
	 * Index of the last text view created, or -1 after any text view removal; CreateTextView uses
	 * it to skip repeated auto-clear creates.
	 */
	int lastTextViewId = -1;
	int lastWebViewId = 0;
	/**
	 * Set by CreateWebView from its createLoadingView argument and read on the UI thread to decide
	 * whether a spinner with a cancel button is shown.
	 */
	boolean loading = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//これでアクティビティを保持
		if (SubViewFragment.instance == null) {
			activity = this.getActivity();
			SubViewFragment.instance = this;
	        //NDKにFragment情報を渡す
			SetViewActivityJavaObject();
			//レイアウトのレイヤー化
            layout = (FrameLayout) activity.findViewById(R.id.layout);
			// Reuses an existing R.id.layout view if the activity has one; otherwise adds a
			// full-size FrameLayout with that id, so that SetVisible's findViewById lookup also
			// finds it.
			if (layout == null){
				layout = new FrameLayout(activity);
				layout.setId(R.id.layout);
				activity.addContentView(layout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}

	/**
	 * Returns null before the first onActivityCreated and after the registered fragment is
	 * destroyed.
	 */
	public static SubViewFragment getInstance() {
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is separate from layout; overlays are never added to it.
		return inflater.inflate(R.layout.flagment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any spinner so it does not outlive the fragment. Clearing viewEntries drops
		// only the bookkeeping; the views stay inside layout.
		HideLoadingDialog();
		viewEntries.clear();
		HideLoadingDialog();
		if (instance == this) instance = null;
	}

	/**
	 * Static entry point that requires a registered instance; it reapplies each entry's stored
	 * bounds.
	 */
	public static void resume() {
		instance.ViewLayoutReset();
	}

	/**
	 * Static entry point that requires a registered instance; it closes the keyboard for every
	 * live text view.
	 */
	public static void OutAreaTouch() {
		instance.InvisibleKeyboard();
	}

	/**
	 * While true, BackKeyChack closes the keyboard for textViewId, and TextViewChange does not
	 * overwrite the captured rect, colours or gravity.
	 */
	protected boolean textEditing = false;
	/**
	 * Bounds of the edited entry, captured by TextViewChange; x=100, y=200, width=300, height=50
	 * gives left 100, top 200, right 400, bottom 250.
	 */
	protected Rect textRect = new Rect();
	protected int textViewId = -1;
	protected boolean unusedFlag = false;
	/**
	 * Built lazily on the UI thread by AddCloseBtn and afterwards only hidden or brought to the
	 * front.
	 */
	protected CloseButton closeButton = null;
    /**
     * Most recently attached web view; adjustForKeyboard keeps polling as long as this is
     * non-null.
     */
    protected SubWebView currentWebView = null;
    /**
     * Together with the next field, this tracks keyboard polling: the last hidden height measured,
     * and whether focus was already requested for that height (0 means not yet).
     */
    protected int lastKeyboardY = 0;
    protected int keyboardStableCount = 0;
    /**
     * Set by every RemoveAllCookies call, on any API level.
     */
    protected boolean cookiesRemoved = false;
	
	//テキストビュー管理
	final native void TextViewEdit( int nNum1, String nText, boolean bAutoClear );

	// Waits until the keyboard is closed before hiding the text view
	protected void hideEditText( final EditTextView textView )
	{
	    Rect r = new Rect();
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
	    
	    // The hidden height is the renderer height minus the visible frame height. Anything above
	    // 5 px counts as the keyboard still open, and the method retries every 100 ms with no
	    // limit; for example 1920 - 1080 = 840 retries, while 1920 - 1917 = 3 proceeds. new
	    // Handler() binds to the calling thread's Looper, so the caller needs one.
	    if ( (GLRenderer.mHeight - r.height()) > 5 ) {
	        new Handler().postDelayed( new Runnable() {
	            @Override
	            public void run() {
	                hideEditText( textView );
	            }
	        }, 100 );
	        return;
	    }
        
		// The editing flag and endEdit are handled on the calling thread; only the visibility
		// change is posted to the UI thread.
		textView.editing = false;
		textView.endEdit();

	    HideCloseBtn();

		activity.runOnUiThread(new Runnable() {
			public void run() {
				textView.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Does something only while textEditing is set. It closes the keyboard for the entry under
	 * textViewId, hides navigation, moves layout back to offset 0 and then hides the text view.
	 * The cast assumes that entry holds an EditTextView.
	 */
	public void BackKeyChack() {
		if (textEditing==true) {
			ViewEntry viewEntry = findViewEntry( textViewId );			
			if (viewEntry == null ) return;
			
	        InputMethodManager imm = (InputMethodManager) activity.getSystemService( Context.INPUT_METHOD_SERVICE );
	        imm.hideSoftInputFromWindow( viewEntry.view.getWindowToken(), 0 );
	        
	        if(ActivityGroupActivity.m_Instance != null )	ActivityGroupActivity.m_Instance.SetNavigationInvisible();
			if(instance != null)	instance.SetViewPosChange(0); 
	        
			hideEditText( (EditTextView) viewEntry.view );
	        return;
		}
	}

	public void CreateCameraView( int index, int x, int y, int width,
			int height ) {
    	AppLog.log("SubViewActivity", "CreateCameraView:"+x+","+y+","+width+","+height );
		// Any entry under this index, of any kind, is first marked -1 and queued for detaching, so
		// the lookup that follows finds the new entry and not the old one.
		RemoveWebView( index );
		
		final ViewEntry viewEntry = new ViewEntry(); 
		viewEntry.id = index;
		// The entry is listed and given its layout right away; its view stays null until the UI
		// task below runs.
		viewEntries.add( viewEntry );
		viewEntry.setLayout( x, y, width, height );
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CameraView cameraView = new CameraView( instance, activity );
				cameraView.setId( viewEntry.id );
				viewEntry.view = cameraView;
				viewEntry.attach( activity, layout );
			}
		});

	}

	/**
	 * Requires ActivityGroupActivity.m_Instance. The readout is placed 70 px left of the right
	 * edge, for example at posX 1010 on a 1080 px wide display. It is added to the activity
	 * content rather than to layout, so SetVisible and SetViewPosChange do not move it.
	 */
	public void CreateFPSTextView() {
		if(AppLog.enabled){
			fps_view = new FpsView( activity );

			Display view_display = ActivityGroupActivity.m_Instance.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			view_display.getMetrics(metrics);

			fps_view.posX = metrics.widthPixels -70;

            activity.runOnUiThread(new Runnable() {
    			public void run() {
                    activity.addContentView( fps_view, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
	        		}
    		});
		}
	}
	
	/**
	 * Builds and shows a dialog, so it must run on the UI thread, as it does inside
	 * CreateWebView's task. The dialog cannot be dismissed with back. Only when loading is set
	 * does it get a message and a negative button that calls OnWebViewCancel.
	 */
	public void CreateLoadingDialog() {
		if ( loadingDialog == null ){
			loadingDialog= new ProgressDialog( activity );
			loadingDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			loadingDialog.setCancelable( false );

			if ( loading )  {
				loadingDialog.setMessage("通信中...");
				//キャンセルボタンの表示
				loadingDialog.setButton( ProgressDialog.BUTTON_NEGATIVE, "キャンセル", new DialogInterface.OnClickListener() {
			
				    @Override
					public void onClick(DialogInterface arg0, int arg1) {
				    	OnWebViewCancel();
				    }
				});
			}
			loadingDialog.show();
		}
	}

	public void CreateTextView( int index, final int cLeft, final int cTop, final int cWidth,
			int x, int y, int width, int height,
			final String tx,
			final String hint, 
			final String fontName, final int textSize,
			final int textColor, final int hintTextColor,
			final int imeOption, final boolean autoClear ) {
		
		// A repeated auto-clear create for the text view created last returns before anything
		// changes, so its current text and styling are kept.
		if ( (lastTextViewId == index) && autoClear ) return;
		
		ViewEntry viewEntry = findViewEntry( index );
		
		boolean bNewInstance = false;
		
		// An entry is reused only when its view has already been built; otherwise a new entry is
		// listed now, and its EditTextView is built later on the UI thread.
		if (viewEntry == null || viewEntry.view == null ) {
			bNewInstance = true; 
			viewEntry = new ViewEntry();
			viewEntry.id = index;
            AppLog.log("SubViewActivity", "NewTextObject");
			viewEntry.isTextView = true;
			viewEntry.setLayout( x, y, width, height );
			viewEntries.add(viewEntry);
		} else {
			viewEntry.isTextView = true;
			viewEntry.setLayout( x, y, width, height );
		}
		
		// Recorded before the UI task runs, so an immediate repeat call with autoClear is skipped
		// even if the view does not exist yet.
		lastTextViewId = index;

		final ViewEntry entry = viewEntry;
		final boolean isNewInstance = bNewInstance;
		
		//実行スレッド
		activity.runOnUiThread(new Runnable() {
			public void run() {
				EditTextView editView;
				
				if (isNewInstance) {
					editView = new EditTextView( instance, activity );
					editView.editing = false;
					editView.setId( entry.id );
					entry.view = editView;
					entry.attach( activity, layout );
				} else {
					editView = (EditTextView) entry.view;
				}
				
				// Text, hint, size, colours and IME options are reapplied on every call, including
				// for reused views.
				editView.setText( tx );
				editView.setHint( hint );
				editView.setTextSize( textSize );
				editView.setTextColor( textColor );
				editView.setHintTextColor( hintTextColor );
				editView.setImeOptions( imeOption );
			}
		});

	}

	public void CreateWebView( int index, String s, int x, int y,
			int width, int height, String useragent, boolean createLoadingView ) {
    	AppLog.log("SubViewActivity", "CreateWebView:"+s+";"+x+","+y+","+width+","+height );
		// Marks any existing entry for this index as removed before the lookup, so the lookup
		// normally returns null and a fresh entry with bNew = 1 is listed.
		RemoveWebView(index);
		
		int bNew = 0;
		ViewEntry viewEntry = findViewEntry(index);
		// Set before the UI task is queued, because that task reads this field to decide whether
		// to show the spinner.
		loading = createLoadingView;

		if ((viewEntry == null) || (viewEntry.view == null)) {
			viewEntry = new ViewEntry();
			viewEntry.id = index;
			bNew = 1;
			viewEntries.add(viewEntry);
		}

		viewEntry.setLayout( x, y, width, height );

		CreateWebView( index, s, useragent, bNew );
	}

	public void CreateWebView( int index, String s_uri, String useragent, int isNew) 
	{
		String url = s_uri;
		
		if (!url.startsWith("https://") && !url.startsWith("http://")) {
			try {
				// The stream is opened only to probe whether the asset exists and is closed at
				// once; the IOException selects the local-data path.
				activity.getAssets().open("Data/" + url).close();
				url = "file:///android_asset/Data/" + url;
			} catch (IOException e) {
				url = MainFragment.LocalData_Path + "/_Data/" + url;
			}
		}

		ViewEntry viewEntry = findViewEntry(index);
		boolean bUseChk = false;

		int Height =0;
		int X=0;
		int Y=0;
		int Width=0;

		// The entry's bounds are saved here so they can be reapplied to whichever entry ends up
		// being used.
		if ( viewEntry != null ) {
			bUseChk = true;
			X = viewEntry.x;
			Y = viewEntry.y;
			Width = viewEntry.width;
			Height = viewEntry.height;
		}

		// An existing entry is discarded and rebuilt with its old layout
		if ( isNew == 0 ) {
			RemoveWebView( index );
			viewEntry = null;
		}

		// With isNew 0, the old entry is dropped and a fresh one is listed, so newInstance is 1.
		// With isNew 1, the caller's entry is kept and newInstance stays 1. Either way, the UI
		// task attaches a new SubWebView.
		int newInstance = 1;
		if (viewEntry == null) {
			viewEntry = new ViewEntry();
			viewEntry.id = index;
			viewEntries.add(viewEntry);
		} else {
			newInstance = isNew;
		}

		if ( bUseChk ) {
			viewEntry.setLayout( X, Y, Width, Height );
		}

		final ViewEntry entry = viewEntry;
		final String urlStr = url;
		final int isNewInstance = newInstance;
		final String agent = useragent;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The spinner is created on the UI thread and only when none is showing and
				// loading was requested.
				if ( loadingDialog == null ) {
					if ( loading )	CreateLoadingDialog();
				}

                if (isNewInstance != 0) {
                	attachWebView( entry );
    	        }

                // The cast assumes the entry's view is a WebView, which attachWebView has just
                // ensured when isNewInstance is nonzero.
                WebView webView = (WebView) entry.view;
                if ( agent != null ) webView.getSettings().setUserAgentString( agent );
                webView.loadUrl( urlStr );
			}
		} );
	}

	/**
	 * Opens the URL in a Custom Tab outside the overlay system, using getActivity() rather than
	 * the activity field. No entry is created. The Tab gets a titled toolbar in COLOR and slide
	 * animations in both directions.
	 */
	public void OpenChromeCustomTab( String url ) {
		int COLOR = 0xff0000ff;
	    int enterAnimation = R.anim.slide_in_right;
	    int exitAnimation = R.anim.slide_out_left;
	    int enterAnimationExit = R.anim.slide_in_left;
	    int exitAnimationExit = R.anim.slide_out_right;
	    
	    CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
	    intentBuilder.setToolbarColor(COLOR )
	    	.setShowTitle( true );
	    intentBuilder.setStartAnimations(getActivity(), enterAnimation, exitAnimation);
	    intentBuilder.setExitAnimations(getActivity(), enterAnimationExit, exitAnimationExit);
	    
	    CustomTabsIntent customTabsIntent = intentBuilder.build();
	    customTabsIntent.launchUrl( getActivity(), Uri.parse( url ));
	}
	
	public void CreateWebView_Data( int index, String s, int x, int y,
			int width, int height, String encoding ) {
		
		// Clears any entry under this index first, as CreateWebView does.
		RemoveWebView(index);
		
		ViewEntry viewEntry = findViewEntry(index);
		int bNew = 0;

		AppLog.log( "WebView", "HitView:" + viewEntry );

		if ((viewEntry == null) || (viewEntry.view == null)) {
			viewEntry = new ViewEntry();
			viewEntry.id = index;
			bNew = 1;
			viewEntries.add(viewEntry);
		}

		// Bounds are written straight into the fields here rather than through setLayout as in the
		// other create paths.
		viewEntry.x = x;
		viewEntry.y = y;
		viewEntry.width = width;
		viewEntry.height = height;

		final ViewEntry entry = viewEntry;
		final int isNew = bNew;
		final String data = s;
		final String useragent = null;
		final String encodingStr = encoding;

		// A data page never shows the spinner, because loading is cleared before the UI task runs.
		dataPending = false;
		loading = false;

		activity.runOnUiThread( new Runnable() {
			public void run() {
				if ( isNew != 0 ) attachWebView( entry );

				WebView webView = (WebView) entry.view;
				if ( useragent != null ) webView.getSettings().setUserAgentString( useragent );

				// The HTML string is loaded with a null base URL and mime type text/html, in the
				// encoding supplied by the caller.
				webView.loadDataWithBaseURL( null, data, "text/html", encodingStr, null );
			}
		});
	}

	public String GetTextViewString() {
		return textViewString;
	}

	/**
	 * Reads the live view's text when the entry has one; the cast assumes the entry is a text
	 * view. Otherwise it returns the stored fallback string.
	 */
	public String GetTextViewString( int index ) {
		ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry != null && viewEntry.view != null)
            return ((EditText) viewEntry.view).getText().toString();
		else
			return textViewString;
	}

	/**
	 * Only hides the button; it stays in layout and AddCloseBtn can bring it back to the front.
	 */
	public void HideCloseBtn() {
        if (closeButton != null)
            activity.runOnUiThread(new Runnable() {
				
				public void run() {
					closeButton.setVisibility( View.INVISIBLE );
				}
			} ); 
    }

	/**
	 * Resetting the field to null lets the next CreateLoadingDialog build a fresh dialog.
	 */
	public void HideLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
		loadingDialog = null;
	}

	public void InvisibleKeyboard() {
		InputMethodManager imm;

		// Holding the list's own monitor blocks the synchronizedList's add and remove calls from
		// other threads during the loop.
		synchronized (viewEntries) {
			for( int i = 0; i < viewEntries.size(); i++ ) {
				ViewEntry viewEntry = viewEntries.get(i);
			
				// A text view still waiting for the UI thread has no view to hide yet.
				if ( viewEntry.isTextView && viewEntry.view != null ){
					imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
			        imm.hideSoftInputFromWindow( viewEntry.view.getWindowToken(), 0 );

			        if(ActivityGroupActivity.m_Instance != null )	ActivityGroupActivity.m_Instance.SetNavigationInvisible();
					if(instance != null)	instance.SetViewPosChange(0);

					hideEditText( (EditTextView)viewEntry.view );
				}
			}
		}
	}

	/**
	 * Updates only the stored bounds of an existing entry; an unknown index is ignored.
	 */
	public void MoveWebView( int index, int x, int y, int width, int height ) {
		ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry != null)
			viewEntry.setLayout( x, y, width, height );
	}

	public void RemoveAllCookies() {
		cookiesRemoved = true;
        // Cookies are cleared only on API 21 and above, with no completion callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().removeAllCookies( null );
    }

	/**
	 * Unlike RemoveWebView, the id is set to -1 inside the UI task, so until that task runs this
	 * entry can still be found by its index.
	 */
	public void RemoveCameraView( int index ) {
        final ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry == null) return;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				viewEntry.id = -1;
				CameraView cameraView = (CameraView) viewEntry.view;
				
				if (cameraView!=null) {
					// The preview is stopped before the view is detached from layout.
					cameraView.stopPreview();
					layout.removeView( cameraView );
					viewEntry.view = null;
				}
				viewEntries.remove( viewEntry );
			}
		});

	}

	public void RemoveTextView() {
		synchronized (viewEntries) {
			// The first phase marks every text entry -1 on the calling thread, so lookups skip
			// them right away.
			for( int i = 0; i < viewEntries.size(); i++ ) {
				ViewEntry viewEntry = viewEntries.get(i);
				if ( viewEntry.isTextView ) {
					viewEntry.id = -1;
				}
			}
		}
		lastTextViewId = -1;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (viewEntries) {
					// The removal phase iterates backwards so that remove(i) does not skip an
					// element. Going forwards over [A, B], removing A would shift B to index 0
					// while i moves on to 1.
					for( int i = viewEntries.size() - 1; i >= 0; i-- ) {
						ViewEntry viewEntry = viewEntries.get(i);
						if ( viewEntry.isTextView && viewEntry.id == -1 ) {
							if ( viewEntry.view != null ) layout.removeView( viewEntry.view );
							viewEntries.remove( i );
						}
					}
				}
			}
		});
	}

	public void RemoveTextView( int index ) {
		final ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry == null) return;
		lastTextViewId = -1;
		// Cleared at once, like RemoveWebView, so a create for the same index straight after
		// builds a fresh entry.
		viewEntry.id = -1;

		activity.runOnUiThread( new Runnable() {
			public void run() {
				EditTextView textView = (EditTextView) viewEntry.view;
				if (textView!=null) {
					// Editing is ended before the view is detached.
					textView.endEdit();
					layout.removeView( textView );
					viewEntry.view = null;
				}
				viewEntries.remove( viewEntry );
			}
		});
	}

	public void RemoveWebView( int index ) {
		final ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry == null) return;
		// The id is cleared at once so that an immediate create for the same index builds a new
		// entry; the view is detached and the entry dropped later on the UI thread.
		viewEntry.id = -1;

		activity.runOnUiThread(new Runnable() {
			public void run() {
				WebView webView = (WebView) viewEntry.view;
				
				if ( webView != null ) {
					layout.removeView( webView );
					viewEntry.view = null;
				}
				viewEntries.remove( viewEntry );
			}
		});
		
		// Both flags are reset on the calling thread, without waiting for the UI task to run.
		webViewAnimating = false;
		dataPending = false;
	}

	public void SetTextViewString( int index, final String s ) {
		final ViewEntry viewEntry = findViewEntry( index );
		// When a live view exists, its text is set on the UI thread and the fallback string is
		// left unchanged.
		if ( viewEntry != null && viewEntry.view != null ) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					((EditTextView) viewEntry.view).setText( s );
				}
			});
			
			return;
		}

		// With no live view, the text is kept as the fallback that GetTextViewString returns.
		textViewString = s;

		final EditText editable = null;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(editable!=null)
                    editable.setText( s );
			}
		});
	}

	public static void SetOffset( int x, int y ) {
        SubViewFragment.offsetX = x;
        SubViewFragment.offsetY = y;
    }

	/**
	 * Whether the view exists is checked inside the UI task, so an alpha set before the view is
	 * built is dropped.
	 */
	public void SetViewAlpha( int index, final float alpha ) {
		final ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry == null) return;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(viewEntry.view !=null)
                    viewEntry.view.setAlpha( alpha );
			}
		});
	}

	/**
	 * Moves layout, and with it every overlay, vertically by y pixels; 0 restores its original
	 * position.
	 */
	public void SetViewPosChange( int y ){
		viewPosChange = y;
		activity.runOnUiThread( new Runnable() {
			public void run() {
				layout.setY( viewPosChange );
			}
		} );
	}

	
	/**
	 * A negative index toggles the whole layout. Any other index is looked up as a child view id,
	 * which works because entries give their views their index as id. INVISIBLE keeps the space
	 * each view takes.
	 */
	public void SetVisible( final int index, final boolean b ) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout layout = (FrameLayout) activity.findViewById( R.id.layout );
				if ( layout != null ) {
					if ( index < 0 ) {
						if (b) {
							layout.setVisibility( View.VISIBLE );
						} else {
							layout.setVisibility( View.INVISIBLE );
						}
					} else {
		                View view = layout.findViewById( index );
						if (view != null) {
							if (b) {
								view.setVisibility( View.VISIBLE );
							} else {
								view.setVisibility( View.INVISIBLE );
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Assumes the entry already holds a built CameraView.
	 */
	public void StartCameraView( int index ) {
		ViewEntry viewEntry = findViewEntry( index );
		if (viewEntry == null) return;
		CameraView cameraView = (CameraView) viewEntry.view;
        cameraView.startPreview();
	}

	/**
	 * Same assumption as StartCameraView: the entry must already hold a built CameraView.
	 */
	public void StopCameraView( int index ) {
        ViewEntry viewEntry = findViewEntry( index );
        if (viewEntry == null) return;
        CameraView cameraView = (CameraView) viewEntry.view;
        cameraView.stopPreview();
	}

	public void TextViewChange( final EditTextView editText, final int retryCount ) {
		ViewEntry viewEntry = findViewEntry( editText.getId() );

		// Rect, colours and gravity are captured only when editing is not already in progress, so
		// retries and repeat calls keep the first values.
		if (viewEntry != null && textEditing == false) {
			textViewId = editText.getId();
			textRect.left = viewEntry.x;
			textRect.top = viewEntry.y;
			textRect.right = viewEntry.x + viewEntry.width;
			textRect.bottom = viewEntry.y + viewEntry.height;
			textColors = editText.getTextColors();
			hintTextColors= editText.getHintTextColors();
			gravity = editText.getGravity();
		}
		
		editText.editing = true;

		InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );

		// In a fullscreen IME, nothing happens beyond setting the editing flag.
		if ( imm.isFullscreenMode() == false ) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int invisibleHeight = GLRenderer.mHeight - r.height();

            // With no keyboard yet, it retries every 20 ms while retryCount is below 50. Starting
            // from 0, that is 50 retries, about 1000 ms, after which it gives up silently.
            if ( invisibleHeight <= 0 ) {
                // keyboard not shown yet: check again in 20 ms, at most 50 times
                if ( retryCount < 50 ) {
                    new Handler().postDelayed( new Runnable() {
                        @Override
                        public void run() {
                            TextViewChange( editText, retryCount + 1 );
                        }
                    }, 20 );
                }
                return;
            }

            // The listener returns false for every key, so no key is consumed here.
            editText.setOnKeyListener( new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return false;
                }
            });

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocus();
                }
            });
		}
	}

	/**
	 * Reapplies each entry's stored bounds while holding the list lock.
	 */
	public void ViewLayoutReset() {
		synchronized (viewEntries) {
			for( int i = 0; i < viewEntries.size(); i++ ) {
				ViewEntry viewEntry = viewEntries.get(i);
				viewEntry.setLayout( viewEntry.x, viewEntry.y, viewEntry.width, viewEntry.height );
			}
		}
	}

	/**
	 * Linear scan that returns the first entry whose id matches, or null. Asking for -1 would
	 * match an entry already marked for removal.
	 */
	protected ViewEntry findViewEntry( int index ) {
		synchronized (viewEntries) {
			for( int i = 0; i < viewEntries.size(); i++) {
				ViewEntry viewEntry = viewEntries.get( i );
				if (viewEntry.id == index) {
					return viewEntry;
				}
			}
		}

        return null;
	}

	// Polls the keyboard height every 200 ms; once it has settled above 15% of the screen the web view is focused
	protected void adjustForKeyboard() {
        // Polling stops once currentWebView is null.
        if (currentWebView != null){
            InputMethodManager imm = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );
            
            // A fullscreen IME ends polling, because the method returns before rescheduling.
            if ( imm.isFullscreenMode() == true ) {
                return;
            }
            
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int invisibleHeight = GLRenderer.mHeight - r.height();
            
            // A height counts as stable when two readings in a row match. After attach, the
            // readings 0, 840, 840 request focus on the third poll; the count then stays 1 until
            // the height changes.
            if ( invisibleHeight > 0 && lastKeyboardY == invisibleHeight ) {
                if ( keyboardStableCount == 0 ) {
                	// The keyboard must cover more than 15% of the screen, e.g. more than 288 px
                	// when mHeight is 1920.
                	if ( invisibleHeight > GLRenderer.mHeight * 0.15f ) {
                        activity.runOnUiThread(new Runnable() {
                             public void run() {
                            	currentWebView.requestFocus();
                             }
                         });
                        keyboardStableCount++;
					}
                }
            } else {
            	lastKeyboardY = invisibleHeight;
        		keyboardStableCount = 0;
            }

        	// Reschedules itself every 200 ms on the calling thread's Looper.
        	new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                	adjustForKeyboard();
                }
            }, 200 );
        }
	}
	
	protected void fadeOutWebView( android.webkit.WebView webView ) {
		AlphaAnimation fadeOut = new AlphaAnimation( 1.0f, 0.0f );
		fadeOut.setDuration( 1000 );
		// CycleInterpolator(0.25) turns progress into sin(πt/2), a quarter cycle, so alpha eases
		// from 1 down to 0 and the view ends faded out.
		fadeOut.setInterpolator( new CycleInterpolator( 0.25f ) );
		// Fill before applies the start alpha right away, and fill after keeps the view at alpha 0
		// once the animation ends.
		fadeOut.setFillEnabled( true );
		fadeOut.setFillBefore( true );
		fadeOut.setFillAfter( true );
		fadeOut.setAnimationListener( new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				webViewAnimating = false;
				webViewFading = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		webView.startAnimation(fadeOut);
		// Marked as animating until onAnimationEnd clears both flags.
		webViewAnimating = true;
		webViewFading = false;
	}

	protected void attachWebView( ViewEntry viewEntry ) {
		// Use our own subclass for WebView
		SubWebView webView = new SubWebView( this, activity );
		webView.entry = viewEntry;
		webView.setId( viewEntry.id );
		viewEntry.view = webView;
		viewEntry.isTextView = false;
		currentWebView = webView;
		
		webView.setOverScrollMode( View.OVER_SCROLL_NEVER );
		webView.setLongClickable( false );
		
		// Resets keyboard tracking so the new view gets a fresh stable-height check; polling
		// starts 200 ms later.
		lastKeyboardY = 0;
		keyboardStableCount = 0;
		
		new Handler().postDelayed( new Runnable() {
			@Override
			public void run() {
				adjustForKeyboard();
			}
		}, 200 );

		lastWebViewId = viewEntry.id;
		
	    CookieManager.getInstance().setAcceptCookie(true);
		webView.setWebViewClient( new WebViewClient() {
			@Override
			public void onPageFinished( WebView webView, final String url ) {
				// After a page finishes, the spinner is dismissed 2 s later; on an error it is
				// dismissed at once.
				new Handler().postDelayed( new Runnable() {

					@Override
					public void run() {
						if ( loadingDialog != null ) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}

					}
				}, 2000 );
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if ( loadingDialog != null ) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

		});
		
		webView.setOnKeyListener( new View.OnKeyListener() {
            @Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
                WebView webView = (WebView) v;
                // Only a back key-down is consumed. It goes back in history when possible and
                // otherwise calls OnWebViewCancel.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack())
                                webView.goBack();
                            else
                                OnWebViewCancel();
                            return true;
                    }
                }
                return false;
            }

        });

		// The view is attached to layout before its settings are applied; JavaScript is enabled
		// and built-in zoom controls are off.
		viewEntry.attach( activity, layout );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setBuiltInZoomControls( false );
		webView.setSoundEffectsEnabled( false );
	}
	
	//Closeボタンの作成
	public void AddCloseBtn() {

        // The button is created on the UI thread on the first call, and its click calls
        // OnWebViewCancel; later calls only bring it above the other overlays.
        if (closeButton == null){
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    closeButton = new CloseButton(activity);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            OnWebViewCancel();
                        }
                    });
                    layout.addView(closeButton);
                }
            });

        }else{
			closeButton.bringToFront();
		}

    }

}
