// Stand-in for the in-app billing helper's com.android.vending.util.Purchase: one purchase, with
// the store's order id, the developer payload given to the purchase flow, the purchase data as
// JSON and a signature over it (here a SHA-256 digest, as no store key is served).
package com.android.vending.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String developerPayload;
	private final String originalJson;
	private final String signature;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.orderId = "GPA." + UUID.randomUUID();
		this.developerPayload = developerPayload;
		try {
			originalJson = new JSONObject().put("orderId", orderId).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).toString();
			signature = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
					.digest(originalJson.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (JSONException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
