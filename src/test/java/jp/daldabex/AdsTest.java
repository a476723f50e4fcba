/*
 * Checks the ad calls the app reports, read as formatted strings from AdManager.sent: the three
 * sent at startup, the two repeated on each resume, and those sent for LTV points and purchases,
 * including a price that fails to parse. Each test reads the list after AppTestBase has started
 * the app, and the list is emptied after every test.
 */
package jp.daldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import jp.appAdForce.android.AdManager;

import org.junit.After;
import org.junit.Test;

public class AdsTest extends AppTestBase {
	@After
	public void clearSent() {
		AdManager.sent.clear();
	}

	/**
	 * Returns the last n recorded calls as a view; with 5 recorded and n = 3 it covers indexes 2
	 * to 4.
	 */
	List<String> last(int n) {
		return AdManager.sent.subList(AdManager.sent.size() - n, AdManager.sent.size());
	}

	@Test
	public void conversionOnStartAndSessionOnEachResume() {
		String session = "sendStartSession(" + activity.getPackageName() + ")";
		assertEquals(Arrays.asList("sendConversion(default)", "sendReengagementConversion(null)", session), last(3));
		AdManager.sent.clear();
		// Only the reengagement and session calls come back on resume, so the conversion is sent
		// once per start.
		controller.pause().resume();
		assertEquals(Arrays.asList("sendReengagementConversion(null)", session), AdManager.sent);
	}

	@Test
	public void ltvPointAndPurchase() {
		AdManager.sent.clear();
		activity.LtvPointRegist(5, "p1");
		activity.LtvPurchaseRegist(6, "120", "p2");
		assertEquals(Arrays.asList("sendLtvConversion(5, {})", "sendEvent(p1, null, null, 1)",
				"sendLtvConversion(6, {_price=120, _currency=JPY})",
				"sendEvent(p2, null, null, null, null, , 120.0, 1, JPY)"), AdManager.sent);
		try {
			activity.LtvPurchaseRegist(7, "1.5", "p3");
			fail();
		} catch (NumberFormatException expected) {
			// The conversion carrying the raw "1.5" is already recorded when the exception
			// surfaces, so the failing parse happens after it is sent.
			assertEquals(Arrays.asList("sendLtvConversion(7, {_price=1.5, _currency=JPY})"), last(1));
		}
	}
}
