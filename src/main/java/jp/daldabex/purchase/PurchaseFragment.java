/*
 * Bridges native game code to the Play in-app billing helper, with the native side steering the
 * flow through execute action strings. An inventory query sets up the billing helper for the
 * product IDs in the shared list, consumes any item still owned, then reports each product's
 * title, description and price back to native code. A buy launches the purchase flow with a random
 * payload; the purchase callback checks that payload, consumes the item and reports the outcome as
 * a numeric code. Consumption sends the receipt to the game server after saving it in
 * SharedPreferences, so checkReceipts can resend it later and deleteReceipt can drop it.
 */
package jp.daldabex.purchase;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldabex.ActivityGroupActivity;
import jp.daldabex.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseFragment extends Fragment {

	/**
	 * Created only by getInventry; buy and onActivityResult need it to be non-null, so the
	 * inventory query must run before any purchase.
	 */
	IabHelper mHelper;
	/**
	 * Set by hasErrorsAndUpdateInventory after a successful query; while it is null,
	 * getJsonPurchaseResult leaves the price empty.
	 */
	Inventory myInventory;
	private static final String TAG = "Purchase";
	private final Boolean ENABLE_DEBUG_LOGGING		 = false;

   private String base64EncodedPublicKey = 				                          "YOUR_BASE64_ENCODED_PUBLIC_KEY";//PRODUCTION_KEY

	final int productCount = 1;
	final String productCurrency = "JPY";
   
	public void SetEncodePublicKey(String key) {
	}

    // In-app Billing のリクエストコード
    static final int RC_REQUEST = 22221;

	/**
	 * 全てのアイテム情報を保持しておくリスト
	 */
	private static ArrayList<HashMap> _productList = new ArrayList<HashMap>();
	/*
	 * 商品ID・数量・価格をアイテム情報リストに追加する
	 */
	public void setProduct(String productId, int count, int price) {
		// All values are stored as strings, so readers parse itemCount back with Integer.parseInt.
		// The list is static, so every instance shares it, and its order fixes the indexes that a
		// buy refers to.
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("product_id", productId);
		item.put("itemCount",String.valueOf(count));
		item.put("price", String.valueOf(price));
		_productList.add(item);
	}

	/*
	 * アイテム情報を初期化する
	 */
	public void clearProducts(){
		// Clearing does not reset buy_index, so a buy must use an index into the list as it is
		// rebuilt afterwards.
		_productList.clear();
	}
    // 商品ID
    private static final String PRODUCT_ID = "product_id";
    // 商品数量
    private static final String ITEM_COUNT = "itemCount";
    // 商品価格
    private static final String ITEM_PRICE = "price";
    // SharedPreferenceのファイル名
    private static final String REMAIN_PRODUCT_RECEIPT = "remain_product_receipt";

    private static final String TITLE_JSON_KEY = "title";
	private static final String DESC_JSON_KEY = "desc";
    // JSONオブジェクトのキー情報
    private static final String RECEIPT_DATA_JSON_KEY = "receipt_data";
    private static final String ORDER_ID_JSON_KEY = "order_id";
    private static final String PRICE_JSON_KEY = "price";
    private static final String SIGNATURE_JSON_KEY = "signature";

	/**
	 * Set by a buy to the product's list index; getJsonPurchaseResult reads the price at this
	 * index once and then resets it to 0.
	 */
	private int buy_index = 0;

    /**
     * Implemented in native code; the Java side calls these to report inventory, purchase and
     * receipt events.
     */
    private native void getInventryEnd();
    private native void initializeInventryData();
    private native void addInventryData(String data1, String data2, String data3,String data4, boolean flg);
    private native void sendReceiptToGameserver(String receiptData, String orderId, String price, String signature);
    private native void sendRemainReceiptToGameserver(String receiptData, String orderId, String price, String signature);
    private native void purchaseWait(String Message,String signature);
    private native void purchaseData(int code,String receipt,String signature);
    private native void purchaseSuccessful();
    private native void purchaseCancel();
    private native void purchaseOwnedError();
	final native void purchaseError(int ErrorCode);
	private native void checkReceiptEnd();

	private native void SetPurchaseGatewayJavaObject();

	private native void SetPurchaseResultMessage(String Message,int Result);

	public void getInventry(){
		// Each call replaces the helper, so the inventory query is also the setup step for
		// billing.
		mHelper = new IabHelper( ActivityGroupActivity.m_Instance, base64EncodedPublicKey );
		if( mHelper == null ){
			DebugLog.v("Purchase", "Purchase Helper Create Miss" );
			ActivityGroupActivity.m_Instance.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder alert = new AlertDialog.Builder(ActivityGroupActivity.m_Instance);
				}
			});
			return;
		}
		if (DebugLog.isDebug) mHelper.enableDebugLogging(true);
		else mHelper.enableDebugLogging(false);
		// Setup finishes asynchronously; the inventory query is only issued from inside this
		// callback, after setup has succeeded.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		public void onIabSetupFinished(IabResult result) {

			DebugLog.d("Purchase", "Purchase===================account=:" + result);
			if (!result.isSuccess()) {
			   DebugLog.d("Purchase", "getInventry failed:" + result.getResponse());
			   purchaseError(result.getResponse());
			   return;
			}
			// A response of 3 is also reported to native code as an error, and the query is not
			// started.
			if(result.getResponse()==3){
				purchaseError(result.getResponse());
				return;
			}

			if (mHelper == null) {
				alert("The billing helper has been disposed");
	            purchaseError(0);
			}

            // The query asks only for the IDs currently in the product list, in list order.
            List<String> PRODUCT_LIST = new ArrayList<String>();
            for( HashMap item : _productList ) {
                DebugLog.d("Purchase", "PRODUCT_LIST:" + (String)item.get(PRODUCT_ID));
    		    PRODUCT_LIST.add( (String)item.get(PRODUCT_ID) );
            }
	        mHelper.queryInventoryAsync(true, PRODUCT_LIST, mGotInventoryListener);
        }
     });
	}
	// Called when the inventory query is complete
	  IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	      // Runs after queryInventoryAsync returns; any failure reports purchaseError(1) and stops
	      // before any item data is sent.
	      public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
	          
	     DebugLog.d("Purchase", "onQueryInventoryFinished Result:"+result.getMessage());

	      if (!result.isSuccess()) {
	            purchaseError(1);
	            return;
	      }
	      // On success this also stores the inventory in myInventory, which later gives purchase
	      // prices.
	      if (hasErrorsAndUpdateInventory(result,inventory)) {
	               alert("Inventory get error");
	               return;
	      }

	      // 所得済み商品の一覧を取得する
	      List mList = inventory.getAllPurchases();
	      DebugLog.d("Purchase", "consume=:"+inventory.getAllOwnedSkus("inapp").toString());
	      DebugLog.d("Purchase", "purchase=:"+mList.toString());

	      // 未消費の商品を処理する
	      checkPurchase(inventory);

	      // Leftover purchases are handled first, so consumption is already under way before
	      // native code is told to reset its item data and receive the new list.
	      initializeInventryData();
	      // アイテム情報を送る
	      pushInventryData(inventory);
	      }
	  };
         
        /**
         * 関係するUIに商品情報を登録する
         * @param inventory インベントリ情報
         */
        private void pushInventryData(Inventory inventory) {
		// Products that have no details in the inventory are skipped. Any exception affects only
		// its own product, and the loop moves on to the next one.
		for(int i = 0;i<_productList.size();i++) {
			String key =(String) _productList.get(i).get(PRODUCT_ID);
			try {
				if(inventory.hasDetails(key)){
					int itemCount = Integer.parseInt( (String)_productList.get(i).get(ITEM_COUNT) );
					String price = inventory.getSkuDetails(key).getPrice();
					String productTitle = inventory.getSkuDetails(key).getTitle();
					String productDescription = inventory.getSkuDetails(key).getDescription();
					DebugLog.d("List", "product_id="+key);
					DebugLog.d("List", "price="+ price);
					DebugLog.d("List", "count="+itemCount);
					DebugLog.d("List", "title="+productTitle);
					DebugLog.d("List", "desc="+ productDescription);
					// The last argument is true only for the last index in the list; if that
					// product has no details, no call carries true.
					addInventryData(key, productTitle, productDescription, price, (i == _productList.size()-1) );
                }
		} catch (Exception error) {
				DebugLog.d("Purchase", "PushInventoryData Error has occered    ====== ===== ");
			}
		}
		// Routed through execute so native code always hears about the end of the query, even when
		// no product was added.
		execute("getInventryEnd", 0);
      }
          
        /**
         * リストに保持された商品のIDが購入時に未消費になっている場合
         * パーチェス処理とサーバーへの通信処理を再実行することにより
         * アイテムを消費します。
         * @param inventory インベントリ情報
         */
        private void checkPurchase(Inventory inventory) {
    	     //消費していない商品をすべて取得
             List mList = inventory.getAllOwnedSkus("inapp");
             // Each SKU still owned is treated as an unfinished purchase: native code gets the
             // receipt and signature through purchaseWait, and then the item is consumed.
             for( Object item : mList ) {
                 // 未消費の商品検出・消費処理のメソッドを呼び出し
                 try {                 
                	 Purchase pur = inventory.getPurchase((String)item);
                		 if( null != pur ) {
                			 if( null != mHelper ) {
                				 JSONObject result_json = getJsonPurchaseResult( pur );
                				 try {
									 // A JSON error skips only the wait notice; consumption of the
									 // purchase still goes ahead.
									 purchaseWait(result_json.getString(RECEIPT_DATA_JSON_KEY), result_json.getString(SIGNATURE_JSON_KEY));
								 } catch (JSONException e) {
								 }
                				 // Consumption continues in mConsumeFinishedListener, which sends
                				 // the receipt to the game server.
                				 mHelper.consumeAsync(pur, mConsumeFinishedListener);             				 
                			 }
                		 }

                 } catch (Exception error) {
                          // 不正な商品情報に対する例外
                          continue;
                      }
    	    }	
        }
           
        /**
         * インベントリ取得結果のエラーチェックを実行します。
         * @param result インベントリ取得処理の結果
         * @return boolean エラーの有無
         */
        private Boolean hasErrorsAndUpdateInventory(IabResult result, Inventory inventory)  {
			// Each failure shows an alert whose OK button reports purchaseError(1) to native code.
			if (result.isFailure()) {
                alert("Failed to query inventory: " + result);
                return true;
            }
			if (mHelper == null) {
               alert("The billing helper has been disposed");
               return true;
            }
            // 所有アイテム情報を保持
            myInventory = inventory;
            return false;
		  }
		
		// Callback for when a purchase is finished
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        @Override
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            DebugLog.d("Purchase", "Purchase finished: " + result + ", purchase: " + purchase);
	            DebugLog.d("Purchase", "onIabPurchaseFinished");
	            // Adds 1 to every result code sent below, so the last digit marks failure and the
	            // tens digit marks the branch taken.
	            Boolean failure_job = false;
	            if (result.isFailure()) {
	                DebugLog.d("Purchase", "!!!Failure");
	                failure_job = true;
	            }

	            // Response 7 is sent as 20 or 21 and then handled as the already-owned case
	            // through execute, skipping the payload check.
	            if(result.getResponse() == 7){
	            	try {
						SetPurchaseResultMessage(result.toString(),20 + (( ( result.isFailure() ) ) ? 1:0 ));
					} catch (Exception error) {
					}
	            }
	            if(result.getResponse() == 7){
	            	execute("alreadyOwnd",0);
	            	return;
	            }
	            
	            // 購入リクエスト発行時に指定した文字列をpayloadに含んでいることを確認する（本当に購入したのか）
	            if( null != purchase ) {
	            	// Only a purchase whose payload equals the one made by the latest buy call
	            	// counts as a success.
	            	if(verifyDeveloperPayload(purchase)){
	            		//C++側にアイテム購入完了を伝える
	            		try {
	            			// A successful path sends 0, or 1 if the result was a failure.
	            			// Consumption is started before purchaseSuccessful is called, and the
	            			// receipt goes out later from the consume callback.
	            			SetPurchaseResultMessage( result.toString(),failure_job?1:0);
						} catch (Exception error) {							
						}
	            		DebugLog.d("Purchase", "Purchase successful.");
	            		//アイテムの消費(これやらないと次回課金ができない)
	            		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            		//アイテム購入の処理をおこなう
	            		purchaseSuccessful();
	            		return;
	            	}
	            } 
            	// Encodes why the purchase was not accepted: 10/11 for no purchase, 40/41 for a
            	// payload mismatch, and 30/31 when a matching payload still reaches this point.
            	// For example, a failed result with no purchase sends 11.
            	try {
            		if( null != purchase ) {
            			if(verifyDeveloperPayload(purchase)){
            				SetPurchaseResultMessage( result.toString(),(failure_job?1:0) + 30);
            			} else {
            				SetPurchaseResultMessage( result.toString(),(failure_job?1:0) + 40);
            			}
            		} else {
            			SetPurchaseResultMessage( result.toString(),(failure_job?1:0) + 10);
            		}
        		}catch (Exception error) {        		
                }
            	// Every path that is not a success or already-owned ends by reporting
            	// purchaseCancel to native code.
            	execute("purchaseCancel",0);
	        }
	    };

        /**
         * アイテム消費処理におけるコールバック処理
         */
        IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                DebugLog.d("Purchase", "Consume finished. Purchase: " + purchase + ", result: " + result);
                // Stops without sending the receipt when no helper is set, so that consumption is
                // never reported to the server.
                if (mHelper == null) {
                	return;
                }
                //サーバーにアイテム情報を送付
                sendReceipt(purchase);
                DebugLog.d("Purchase", "End consumption flow.");
            }

        };

        /**
         * Builds the object whose keys sendReceipt and saveReceipt read: SKU, original JSON
         * receipt, order ID, price and signature. Any exception yields null.
         */
        private JSONObject getJsonPurchaseResult(Purchase mPurchase ) {
            JSONObject json;
            try {
        	String json_str = mPurchase.getOriginalJson();
        	String price = "";
    		if( null != myInventory) {
    	            // The price comes from the product list entry at buy_index, not from the
    	            // store. After a buy of index 2 the first receipt built uses entry 2, and
    	            // later receipts use entry 0.
    	            price = String.valueOf(_productList.get(buy_index).get(ITEM_PRICE));
    				buy_index = 0;
    		}
    		json = new JSONObject();
    		json.put(PRODUCT_ID, mPurchase.getSku());
    		json.put(RECEIPT_DATA_JSON_KEY, json_str);
    		json.put(ORDER_ID_JSON_KEY, mPurchase.getOrderId());
    		json.put(PRICE_JSON_KEY, price);
            json.put(SIGNATURE_JSON_KEY, mPurchase.getSignature());
            } catch (Exception error) {
            	json = null;
            }
            return json;
        }

    	private void sendReceipt( Purchase mPurchase ) {
    		JSONObject json_str = getJsonPurchaseResult( mPurchase );
    		try {
            	DebugLog.d("Purchase", "sendReceiptToGameserver");
            	// The receipt is saved before it is sent, so it can still be resent through
            	// checkReceipts if the send does not finish.
            	saveReceipt( json_str );
                sendReceiptToGameserver( json_str.getString(RECEIPT_DATA_JSON_KEY), json_str.getString(ORDER_ID_JSON_KEY), json_str.getString(PRICE_JSON_KEY), json_str.getString(SIGNATURE_JSON_KEY) );
                String itemID = mPurchase.getSku();
    		} catch (JSONException e) {
                e.printStackTrace();
            }
    	}

        // Offline対応：Googleから商品取得が終わっているが、Gameサーバーに送信が終わっていない商品情報を保存する
        private void saveReceipt( JSONObject data ) {
            try {
                // A single record is kept under fixed keys, so each save overwrites the receipt
                // saved before it.
                SharedPreferences remain_product = (ActivityGroupActivity.m_Instance).getSharedPreferences(REMAIN_PRODUCT_RECEIPT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = remain_product.edit();
                editor.putString(RECEIPT_DATA_JSON_KEY, data.getString(RECEIPT_DATA_JSON_KEY));
                editor.putString(ORDER_ID_JSON_KEY, data.getString(ORDER_ID_JSON_KEY));
                editor.putString(PRICE_JSON_KEY, data.getString(PRICE_JSON_KEY));
                editor.putString(SIGNATURE_JSON_KEY, data.getString(SIGNATURE_JSON_KEY));
                // commit writes synchronously, so the record is on disk before
                // sendReceiptToGameserver is called.
                editor.commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    public void checkReceipts(){
        // Googleからアイテムを取得できたが、サーバーにアイテム通知が送られていないアイテムを再送信する
        SharedPreferences remain_product = (ActivityGroupActivity.m_Instance).getSharedPreferences(REMAIN_PRODUCT_RECEIPT, Context.MODE_PRIVATE);
        // Only the receipt field decides whether a record exists; the other fields are read back
        // with empty defaults.
        final String Receipt = remain_product.getString(RECEIPT_DATA_JSON_KEY, "");
        if(!Receipt .equals("") ){
            //購入情報サーバーへ送付
    	sendRemainReceiptToGameserver( remain_product.getString(RECEIPT_DATA_JSON_KEY, ""), remain_product.getString(ORDER_ID_JSON_KEY, ""), remain_product.getString(PRICE_JSON_KEY, ""), remain_product.getString(SIGNATURE_JSON_KEY, ""));
         } else {
    	// With no saved receipt, native code is told at once that the check is finished.
    	checkReceiptEnd();
         }
    }
    public void deleteReceipt() {
    	SharedPreferences remain_product = (ActivityGroupActivity.m_Instance).getSharedPreferences(REMAIN_PRODUCT_RECEIPT, Context.MODE_PRIVATE);
        // Removes every saved field; native code calls this through execute to drop a receipt it
        // has already sent.
        remain_product.edit().clear().commit();
    }
    
    private boolean isBuyEnd = false;
    public static PurchaseFragment m_Instance;
	private String mPayload = "";

    /**
     * Static entry point; null receipt or signature become empty strings before being passed on.
     * It needs a constructed instance in m_Instance.
     */
    public static void onIabResponseString(int result, String receipt, String signature){
    	if(receipt == null) receipt = "";
    	if(signature == null) signature = "";
        m_Instance.purchaseData(result, receipt, signature);
    }

    public PurchaseFragment(){
    	//Load Status Check
    	if(m_Instance != null ) return;
    	m_Instance = this;

    	 // The public key depends on the host package name and is set before the helper is created
    	 // in getInventry.
    	 if (ActivityGroupActivity.m_Instance != null
    			 && ActivityGroupActivity.m_Instance.getPackageName().equalsIgnoreCase("jp.vp.android")) {
	            		base64EncodedPublicKey = "YOUR_ALTERNATE_BASE64_ENCODED_PUBLIC_KEY";
         } else {
        	 base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
         }
         // Registers this object with native code, so native calls can reach execute and the
         // callbacks.
         SetPurchaseGatewayJavaObject();

    	DebugLog.v( "PurchaseFragment" ,"PurchaseFragment Create");
    }
    
    /**
     * Returns false only for an unknown action. An IllegalStateException is shown as an alert, and
     * true is still returned.
     */
    public boolean execute(String action,int argument) {
        try {
            if ("clearProducts".equals(action)) {
            	DebugLog.d("Purchase", "execute === clearPruducts" );
            	clearProducts();
            } else if ("getInventry".equals(action)) {
            	DebugLog.d("Purchase", "execute === getInventory" );
            	getInventry();
            } else if ("getInventryEnd".equals(action)) {
            	DebugLog.d("Purchase", "execute === getInventoryEnd" );
            	getInventryEnd();
            } else if ("checkReceipt".equals(action)) {
            	DebugLog.d("Purchase", "execute === checkReeipt" );
                checkReceipts();
            } else if ("deleteReceipt".equals(action)) {
            	DebugLog.d("Purchase", "execute === deleteReeipt" );
                deleteReceipt();
			} else if ("buy".equals(action)) {
				// The argument must be a valid index into the product list, and it is kept so the
				// receipt price can be found later.
				this.buy_index = argument;
				final String productId = (String)_productList.get(argument).get(PRODUCT_ID);
				DebugLog.d("Purchase", "execute === buy:" + productId );
				// The purchase flow is started on the UI thread, since it opens an activity.
				ActivityGroupActivity.m_Instance.runOnUiThread(new Runnable() {
					public void run() {
						buy(productId);
					}
				});
            } else if ("purchaseCancel".equals(action)) {
            	purchaseCancel();
            }else if("alreadyOwnd".equals(action)){
	            purchaseOwnedError();
	        } else if("purchaseError".equals(action)){
				purchaseError(argument);
			} else {
				return false;
            }
        }catch (IllegalStateException e) {
            alert(e.getMessage());
        }
        return true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	DebugLog.d("Purchase", "onActivityResult Call[" + requestCode + "][" + resultCode + "]");

        if( mHelper == null ) {
        	return;
        }
        // Gives the helper first chance at the result, including the RC_REQUEST purchase flow;
        // other results go to the base class.
        boolean handled = mHelper.handleActivityResult(requestCode, resultCode, data);
		if ( !handled ) {
			super.onActivityResult(requestCode, resultCode, data);
        } else {
			DebugLog.d("Purchase", "onActivityResult handled by IABUtil.");
        }
    }
	  
	private void alert(String message) {

        final ActivityGroupActivity activity = ActivityGroupActivity.m_Instance;
        final String messageToReminder = message;
        ActivityGroupActivity.m_Instance.runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(messageToReminder);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Dismissing any alert reports purchaseError(1), so native code is told of
                    	// each failure shown to the user.
                    	purchaseError(1);
                    }
                } );
                builder.create().show();
            }
        });
	}

	public boolean buy(String productId) {
		mPayload = "";
		// Each buy gets a new UUID payload, so verifyDeveloperPayload accepts only purchases from
		// this most recent request.
		mPayload = UUID.randomUUID().toString();
		if (null != mHelper) {
			mHelper.launchPurchaseFlow(ActivityGroupActivity.m_Instance, productId, RC_REQUEST,
					mPurchaseFinishedListener, mPayload);
			return true;
		}
        // Without a helper the purchase is refused and the user is alerted, which in turn reports
        // purchaseError(1).
        alert( "Billing plugin was not initialized" );
        return false;
	}

	boolean verifyDeveloperPayload(Purchase p) {
	     String payload = (String)p.getDeveloperPayload();
	     DebugLog.d("Purchase", "payload check  mPayload ====" + mPayload);
	     DebugLog.d("Purchase", "payload check  payload ====" + payload);
	      // mPayload is not null, so a null payload from the purchase simply fails the comparison.
	      if( !mPayload.equals( payload ) )
	      return false;
	      return true;
	      }

    // 数値のみ取得処理
    private int toMatchInt(String buffer) {	
		// Every digit run is joined in order: "¥1,200" gives "1200", so 1200 is returned. The
		// pattern also matches empty runs, which add nothing. More digits than an int holds make
		// parseInt throw NumberFormatException.
		Pattern pattern = Pattern.compile("([0-9]*)");
    	Matcher matcher = pattern.matcher(buffer);
    	String workstring = "";
        while (matcher.find()) {
        	workstring += matcher.group().toString();
        }
        // A string with no digits, including an empty one, gives 0 rather than a parse error.
        if(isEmpty(workstring)) return 0;
        return Integer.parseInt(workstring);
    }
	
    // 文字列の空判定
    public static boolean isEmpty(String str) {
        // Null and zero-length strings count as empty, but whitespace does not.
        if ( str == null || str.length() == 0) {
            return true;
        }

        return false;
    }

}
