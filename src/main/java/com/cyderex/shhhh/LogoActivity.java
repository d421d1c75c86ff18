/*
 * Shows no layout of its own and hands control straight to smsMsg.
 */
package com.cyderex.shhhh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen: opens smsMsg and finishes.
 */
public class LogoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, smsMsg.class));
		// Finishing leaves smsMsg alone on the back stack, so Back from it does not return here.
		finish();
	}
}
