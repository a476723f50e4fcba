// Stand-in for the ad measurement SDK's jp.appAdForce.android.LtvManager: an LTV conversion with
// the parameters added before it, printed and kept in AdManager.sent.
package jp.appAdForce.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvManager {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public LtvManager(AdManager adManager) {
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public void sendLtvConversion(int pointId) {
		AdManager.send("sendLtvConversion(" + pointId + ", " + params + ")");
		params.clear();
	}
}
