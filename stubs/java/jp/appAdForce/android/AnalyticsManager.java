// Stand-in for the ad measurement SDK's jp.appAdForce.android.AnalyticsManager: sessions and
// events are printed and kept in AdManager.sent.
package jp.appAdForce.android;

import android.content.Context;

public final class AnalyticsManager {
	private AnalyticsManager() {
	}

	public static void sendStartSession(Context context) {
		AdManager.send("sendStartSession(" + context.getPackageName() + ")");
	}

	public static void sendEvent(Context context, String eventName, String action, String label, int value) {
		AdManager.send("sendEvent(" + eventName + ", " + action + ", " + label + ", " + value + ")");
	}

	public static void sendEvent(Context context, String eventName, String action, String label,
			String orderId, String sku, String itemName, double price, int quantity, String currency) {
		AdManager.send("sendEvent(" + eventName + ", " + action + ", " + label + ", " + orderId + ", " + sku
				+ ", " + itemName + ", " + price + ", " + quantity + ", " + currency + ")");
	}
}
