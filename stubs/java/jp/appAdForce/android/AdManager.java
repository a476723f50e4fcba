// Stand-in for the ad measurement SDK's jp.appAdForce.android.AdManager. No ad server is served
// here: each conversion is printed and kept in order in `sent` (shared with AnalyticsManager and
// LtvManager).
package jp.appAdForce.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdManager {
	/** Everything sent, in order, as "Name(arg, arg)". */
	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public AdManager(Context context) {
	}

	static void send(String entry) {
		System.out.println("adforce <- " + entry);
		sent.add(entry);
	}

	public void sendConversion(String url) {
		send("sendConversion(" + url + ")");
	}

	/** A re-engagement is the intent that opened the app; its data URI is sent. */
	public void sendReengagementConversion(Intent intent) {
		send("sendReengagementConversion(" + (intent == null ? null : intent.getDataString()) + ")");
	}
}
