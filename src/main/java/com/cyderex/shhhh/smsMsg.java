/*
 * Activity that starts and stops smsService and talks to it through two static Handlers. One
 * button sends a message to the service's background thread, which answers on mUiHandler, and the
 * answer appears here as a toast. Other buttons only toast string resources.
 */
package com.cyderex.shhhh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

public class smsMsg extends Activity {

	/**
	 * Set in onCreate on the main thread. The service checks it for null before replying, so
	 * replies are dropped until this activity has been created.
	 */
	public static Handler mUiHandler = null;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsmsg);

		mUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(smsMsg.this,
									msg.obj.toString(), Toast.LENGTH_LONG)
									.show();
					break;
				default:
					break;
				}
			}
		};

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void onClickStartServie(View V) {
		EasyTracker.getInstance(this).activityStart(this);

		Intent intent = new Intent(this, smsService.class);
		startService(intent);
	}

	public void onClickStopService(View V) {
		Intent intent = new Intent(this, smsService.class);
		stopService(intent);
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void onClickSendMessage(View v) {
		// The service's own thread creates this handler, so it stays null until the service has
		// started that thread.
		if (smsService.mMyServiceHandler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = "Activity to Service";
			smsService.mMyServiceHandler.sendMessage(msg);
		}
	}

	public void onClickSmsMsgTest(View V) {
		String automsg = "AppToMsg : " + getResources().getString(R.string.smsmsg);
		Toast.makeText(this, automsg, Toast.LENGTH_LONG).show();
	}
	
	public void onClickIntl(View V) {
		String automsg =  getResources().getString(R.string.toast_intl);
		Toast.makeText(this, automsg, Toast.LENGTH_LONG).show();
	}
}
