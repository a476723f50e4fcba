// Stand-in for the in-app billing helper com.android.vending.util.IabHelper. No store is served
// here and it answers unpaid: setup succeeds; the catalogue holds only what a test puts in;
// nothing is owned or paid unless a test's own call says so; a purchase flow starts a screen for
// the caller's request code and, when its result comes back, ends user-cancelled (response 1)
// unless the screen answers RESULT_OK and a test marked that purchase paid. Callbacks other than
// the purchase result come on the main thread after the call returns, as the store's do.
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	static final int RESPONSE_OK = 0;
	static final int RESPONSE_USER_CANCELED = 1;
	static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	/** The store's side, in memory: the catalogue, purchases marked paid, owned (unconsumed) items. */
	private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<String, SkuDetails>();
	private static final Set<String> paid = new HashSet<String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging;
	private int purchaseRequestCode;
	private String purchaseSku;
	private String purchasePayload;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test hook: a product in the store's catalogue. */
	public static void putCatalogueEntry(String sku, String title, String description, String price) {
		catalogue.put(sku, new SkuDetails(title, description, price));
	}

	/** Test hook: the user pays for the next purchase flow of this SKU, unless its screen is cancelled. */
	public static void markPaid(String sku) {
		paid.add(sku);
	}

	/** Test hook: the user owns this SKU from an earlier purchase not yet consumed. */
	public static void own(String sku) {
		owned.put(sku, new Purchase(sku, ""));
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String message) {
		if (debugLogging) System.out.println("IabHelper: " + message);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		inventory.purchases.putAll(owned);
		if (querySkuDetails) {
			for (String sku : moreSkus) {
				if (catalogue.containsKey(sku)) inventory.details.put(sku, catalogue.get(sku));
			}
		}
		log("inventory: owned " + owned.keySet() + ", details " + inventory.details.keySet());
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String developerPayload) {
		if (owned.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
			return;
		}
		purchaseRequestCode = requestCode;
		purchaseSku = sku;
		purchasePayload = developerPayload;
		purchaseListener = listener;
		log("purchase screen for " + sku);
		activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
	}

	/** Takes the purchase screen's result; answers whether it was one. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		boolean paidFor = paid.remove(purchaseSku);
		if (resultCode != Activity.RESULT_OK || !paidFor) {
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."), null);
			return true;
		}
		Purchase purchase = new Purchase(purchaseSku, purchasePayload);
		owned.put(purchaseSku, purchase);
		listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final boolean consumed = owned.remove(purchase.getSku()) != null;
		handler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, consumed
						? new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}
}
