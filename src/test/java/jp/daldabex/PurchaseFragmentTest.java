/*
 * Drives the purchase fragment as the engine does, through execute with a command name and a
 * product index, against IabHelper's catalogue, owned and paid sets. Store screens are started for
 * result with request code 22221 and answered by the test, while Engine.calls records what the
 * fragment reports back. The tests cover the inventory listing, cancelled and unpaid buys, a paid
 * buy whose receipt is sent, resent on check and deleted, and an owned item that blocks buying
 * until the next inventory.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.util.IabHelper;

import java.util.Arrays;
import java.util.List;

import jp.daldabex.purchase.PurchaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import engine.Engine;

public class PurchaseFragmentTest extends AppTestBase {
	PurchaseFragment shop;

	/** The engine lists two products and asks for the inventory. */
	void inventory() {
		// The fragment is the one the running activity left in the static m_Instance.
		shop = PurchaseFragment.m_Instance;
		IabHelper.putCatalogueEntry("gem1", "Gems", "10 gems", "¥120");
		IabHelper.putCatalogueEntry("gem2", "More", "50 gems", "¥480");
		// Product ids match the catalogue entries; the numbers repeat each entry's gem count and
		// price.
		shop.setProduct("gem1", 10, 120);
		shop.setProduct("gem2", 50, 480);
		// Calls from setup are dropped so Engine.calls holds the inventory's alone.
		Engine.clear();
		shop.execute("getInventry", 0);
		// The inventory result is posted, so it reaches the engine only after idle.
		idle();
	}

	/** The engine buys product i and the store's screen comes back with resultCode. */
	void buy(int i, int resultCode) {
		Engine.clear();
		shop.execute("buy", i);
		IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(22221, r.requestCode);
		// The store's screen is answered directly with resultCode; the outcome then depends on it
		// and on IabHelper's paid set.
		shadowOf(activity).receiveResult(r.intent, resultCode, null);
		idle();
	}

	@Test
	public void inventoryReachesTheEngine() {
		inventory();
		assertEquals(Arrays.asList("initializeInventryData()", "addInventryData(gem1, Gems, 10 gems, ¥120, false)",
				"addInventryData(gem2, More, 50 gems, ¥480, true)", "getInventryEnd()"), Engine.calls);
	}

	@Test
	public void unpaidOrCancelledBuyIsCancelled() {
		List<String> cancelled = Arrays.asList("SetPurchaseResultMessage(IabResult: User canceled. (response: 1), 11)", "purchaseCancel()");
		inventory();
		// RESULT_OK for an unpaid product still reports a cancel, with response 1 and code 11.
		buy(0, Activity.RESULT_OK);
		assertEquals(cancelled, Engine.calls);
		IabHelper.markPaid("gem1");
		buy(0, Activity.RESULT_CANCELED);
		assertEquals(cancelled, Engine.calls);
	}

	@Test
	public void paidBuyIsConsumedAndItsReceiptKeptSentAndDeleted() {
		shop = PurchaseFragment.m_Instance;
		shop.execute("checkReceipt", 0);
		// With no receipt stored, a check ends at once.
		assertEquals("checkReceiptEnd()", Engine.last("checkReceiptEnd"));
		inventory();
		IabHelper.markPaid("gem2");
		buy(1, Activity.RESULT_OK);
		assertEquals("SetPurchaseResultMessage(IabResult: Success (response: 0), 0)", Engine.calls.get(0));
		assertEquals("purchaseSuccessful()", Engine.calls.get(1));
		String sent = Engine.calls.get(2);
		// The receipt's orderId is repeated as the second argument through the \1 back-reference,
		// followed by the price 480.
		assertTrue(sent, sent.matches("sendReceiptToGameserver\\(\\{\"orderId\":\"(GPA[^\"]+)\",\"productId\":\"gem2\".*\\}, \\1, 480, .+\\)"));
		assertEquals(3, Engine.calls.size());

		Engine.clear();
		shop.execute("checkReceipt", 0);
		// The kept receipt is sent again under sendRemainReceipt with the same arguments.
		assertEquals(Arrays.asList(sent.replace("sendReceipt", "sendRemainReceipt")), Engine.calls);
		shop.execute("deleteReceipt", 0);
		shop.execute("checkReceipt", 0);
		// Index 0 is still the resend from the earlier check; after deleteReceipt the second check
		// only ends.
		assertEquals("checkReceiptEnd()", Engine.calls.get(1));
	}

	@Test
	public void ownedItemIsAlreadyOwnedUntilTheNextInventoryConsumesIt() {
		inventory();
		IabHelper.own("gem1");
		Engine.clear();
		// With no idle and no screen, an owned item fails at once.
		shop.execute("buy", 0);
		assertEquals(Arrays.asList("SetPurchaseResultMessage(IabResult: Item already owned: gem1 (response: 7), 21)",
				"purchaseOwnedError()"), Engine.calls);

		shop.execute("getInventry", 0);
		idle();
		// The next inventory finds gem1 owned and reports it along with its receipt.
		assertTrue(Engine.last("purchaseWait").contains("\"productId\":\"gem1\""));
		assertTrue(Engine.last("sendReceiptToGameserver").contains("\"productId\":\"gem1\""));
	}
}
