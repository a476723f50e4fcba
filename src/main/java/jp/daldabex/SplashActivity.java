package jp.daldabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the game's activity and finishes. While the game runs, finishing alone
 * brings it back, so no second game activity is made.
 */
public class SplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ActivityGroupActivity.m_Instance == null) startActivity(new Intent(this, ActivityGroupActivity.class));
		finish();
	}
}
