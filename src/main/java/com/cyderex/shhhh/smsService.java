/*
 * Sticky service that listens to the phone's call state while running. When a call starts ringing
 * from an optional plus followed by 8 to 20 digits, it sends that number a fixed SMS text taken
 * from resources. Each start posts an ongoing notification that reopens smsMsg when tapped. The
 * first start in the process also launches a looper thread whose handler reports the shared
 * mIsServiceRunning flag back through smsMsg.mUiHandler.
 */
package com.cyderex.shhhh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

public class smsService extends Service {
	private static final String TAG = "MyService";

	public static Handler mMyServiceHandler = null;
	public static NotificationManager notificationManager;
	public static NotificationCompat.Builder notification;
	public static Boolean mIsServiceRunning = false;
	/**
	 * Static, and set to false after the first start, so only one MyThread is created per process
	 * even when the service is stopped and started again.
	 */
	public static Boolean firstTime = true;
	public String number;

	public boolean testmode = false;
	public int timeScale = 1000;
	public static TaskStackBuilder stackBuilder;
	public String notificationTitle = "AutoMessaging";
	public String notificationText = "CydeRex";
	public String toastText;
	public TelephonyManager telephonyManager;
	public PhoneStateListener callStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		callStateListener = null;
		Toast.makeText(this, "Welcome to AutoMessage Service", Toast.LENGTH_SHORT).show();
		Log.d(TAG, "onCreate");

	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Intent resultIntent = new Intent(this, smsMsg.class);

		stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(LogoActivity.class);
		stackBuilder.addNextIntent(resultIntent);

		// A tap on the notification opens smsMsg on top of the parent stack declared for
		// LogoActivity. FLAG_UPDATE_CURRENT reuses an existing PendingIntent for request code 0
		// and replaces its extras.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new NotificationCompat.Builder(this);
		notification.setContentTitle(notificationTitle);
		notification.setContentText(notificationText).setSmallIcon(R.drawable.shhhh);
		notification.setContentIntent(resultPendingIntent).build();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setOngoing(true);
		notification.setAutoCancel(false);

		// The notification is ongoing and not auto-cancelled, so it stays until onDestroy calls
		// cancelAll. Reusing id 0 makes a repeated start replace it instead of adding another.
		notificationManager.notify(0, notification.build());

		if (firstTime) {
			MyThread myThread = new MyThread();
			myThread.start();
			firstTime = false;
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "onStartCommand");
		mIsServiceRunning = true;

		// onStartCommand can run several times on one instance. Dropping the previous listener
		// first keeps a single registration, so one ringing call yields one SMS rather than one
		// per start.
		if (callStateListener != null) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		}
		callStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				
				// Test mode uses a fixed number instead of the caller's
				if (testmode) {
					number = "55501234";
					timeScale = 1;
				}
				else {
					number = incomingNumber;
					timeScale = 1000;
				}

				// Only reply to numbers that look like real phone numbers
				if (number != null && number.matches("^[+]?[0-9]{8,20}$")) {
					String automsg = "AppToMsg : " + getResources().getString(R.string.smsmsg);
					switch (state) {
					case TelephonyManager.CALL_STATE_RINGING:
						try {
							SmsManager.getDefault().sendTextMessage(number, null, automsg, null, null);
						} catch (Exception e) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(smsService.this);
							AlertDialog dialog = alertDialogBuilder.create();
							dialog.setMessage(e.getMessage());
							// A service has no window of its own, so the dialog is shown as a system alert.
							dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							dialog.show();
						}

						break;
					}
				}

			}
		};

		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		toastText = getResources().getString(R.string.toast_start);
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		// START_STICKY asks the system to recreate the service after killing it. onStartCommand
		// then runs again, possibly with a null intent, which is not read here.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		toastText = getResources().getString(R.string.toast_stop);
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
		Log.d(TAG, "onDestroy");
		mIsServiceRunning = false;
		// Unregistering the call listener stops further SMS replies, and cancelAll removes the
		// ongoing notification.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		callStateListener = null;
		notificationManager.cancelAll();
		super.onDestroy();
	}



	class MyThread extends Thread {
		private static final String INNER_TAG = "MyThread";

		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			setName(INNER_TAG);
			// Looper.prepare must come before the Handler is built so that the handler binds to
			// this thread's queue. Looper.loop then blocks and processes messages until the looper
			// quits.
			Looper.prepare();
			mMyServiceHandler = new Handler() {
				public void handleMessage(Message msg) {
					Log.i(TAG, (String) msg.obj);

					switch (msg.what) {

					case 0:

						if (smsMsg.mUiHandler != null) {

							Message msgToActivity = new Message();

							msgToActivity.what = 0;

							// Picks one of two resource strings from the shared flag and posts it
							// to the activity's handler, which shows it as a toast.
							if (mIsServiceRunning) {
								toastText = getResources().getString(R.string.toast_servicerunning);
								msgToActivity.obj = toastText;
							} else {
								toastText = getResources().getString(R.string.toast_servicestop);
								msgToActivity.obj = toastText;

							}
							smsMsg.mUiHandler.sendMessage(msgToActivity);
						}

						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

}
