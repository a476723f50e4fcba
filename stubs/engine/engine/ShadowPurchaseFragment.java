/*
 * Engine stand-in: the native methods of jp.daldabex.purchase.PurchaseFragment. Each call is printed and kept in Engine.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.daldabex.purchase.PurchaseFragment;

/**
 * Each purchase callback is only recorded with its arguments; this stub sends nothing to a game
 * server and changes no purchase state.
 */
@Implements(PurchaseFragment.class)
public class ShadowPurchaseFragment {
	@Implementation
	protected void getInventryEnd() {
		Engine.call("getInventryEnd");
	}

	@Implementation
	protected void initializeInventryData() {
		Engine.call("initializeInventryData");
	}

	@Implementation
	protected void addInventryData(String data1, String data2, String data3, String data4, boolean flg) {
		Engine.call("addInventryData", data1, data2, data3, data4, flg);
	}

	@Implementation
	protected void sendReceiptToGameserver(String receiptData, String orderId, String price, String signature) {
		Engine.call("sendReceiptToGameserver", receiptData, orderId, price, signature);
	}

	@Implementation
	protected void sendRemainReceiptToGameserver(String receiptData, String orderId, String price, String signature) {
		Engine.call("sendRemainReceiptToGameserver", receiptData, orderId, price, signature);
	}

	@Implementation
	protected void purchaseWait(String Message, String signature) {
		Engine.call("purchaseWait", Message, signature);
	}

	@Implementation
	protected void purchaseData(int code, String receipt, String signature) {
		Engine.call("purchaseData", code, receipt, signature);
	}

	@Implementation
	protected void purchaseSuccessful() {
		Engine.call("purchaseSuccessful");
	}

	@Implementation
	protected void purchaseCancel() {
		Engine.call("purchaseCancel");
	}

	@Implementation
	protected void purchaseOwnedError() {
		Engine.call("purchaseOwnedError");
	}

	@Implementation
	protected void purchaseError(int ErrorCode) {
		Engine.call("purchaseError", ErrorCode);
	}

	@Implementation
	protected void checkReceiptEnd() {
		Engine.call("checkReceiptEnd");
	}

	@Implementation
	protected void SetPurchaseGatewayJavaObject() {
		Engine.call("SetPurchaseGatewayJavaObject");
	}

	@Implementation
	protected void SetPurchaseResultMessage(String Message, int Result) {
		Engine.call("SetPurchaseResultMessage", Message, Result);
	}
}
