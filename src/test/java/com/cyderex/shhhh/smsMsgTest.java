/*
 * Robolectric tests that drive the smsMsg screen through its buttons and check how smsService
 * reacts. Each test enters through LogoActivity, as the launcher would, and then clicks buttons by
 * their visible label. Robolectric only records started and stopped services, so the helpers
 * build, start and destroy smsService by hand to match what the screen asked for. Incoming calls
 * are faked through the shadow TelephonyManager, and replies are read back from the shadow
 * SmsManager, toasts, notifications and dialogs.
 */
package com.cyderex.shhhh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class smsMsgTest {
	private Application app;
	private smsMsg screen;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
		assertTrue(logo.isFinishing());
		// The screen is built from the very intent LogoActivity started, so it receives the same
		// extras and flags as on a device.
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(smsMsg.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(smsMsg.class, next).setup().get();
	}

	private void click(String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Matching is a case-insensitive containment test, so the first view in tree order whose
		// text contains the label is clicked, and no match makes get(0) throw.
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private ServiceController<smsService> start() {
		click("Start");
		Intent intent = shadowOf(app).getNextStartedService();
		// Creating the service from the recorded intent and calling startCommand with flags 0 and
		// start id 1 runs onCreate and onStartCommand as the system would.
		return Robolectric.buildService(smsService.class, intent).create().startCommand(0, 1);
	}

	private void stop(ServiceController<smsService> service) {
		click("Stop");
		assertEquals(smsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// destroy runs onDestroy, which Robolectric does not call on its own after a stop request.
		service.destroy();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void ring(String number) {
		// The shadow tells the listeners registered with this TelephonyManager about the new
		// state, which is how a started service sees the call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
	}

	private ShadowSmsManager.TextSmsParams lastSms() {
		// This gives null when nothing was sent, which the null checks below rely on.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	private String string(int id) {
		return app.getString(id);
	}

	@Test
	public void startShowsNotificationThatOpensScreen() {
		start();
		assertEquals(string(R.string.toast_start), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(notifications()).size());
		Intent opened = shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(smsMsg.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void ringingCallFromMatchingNumberGetsReply() {
		start();
		ring("+4155551234");
		assertEquals("+4155551234", lastSms().getDestinationAddress());
		// The reply text is the smsmsg string with the "AppToMsg : " prefix.
		assertEquals("AppToMsg : " + string(R.string.smsmsg), lastSms().getText());
	}

	// Sending fails as with no signal. The method is static because SmsManager.getDefault() is made
	// once, with the default shadow, and an instance method here could not be cast to it.
	@Implements(SmsManager.class)
	public static class NoSignalSmsManager {
		/**
		 * Under this test's Config, every sendTextMessage call lands here instead of the default
		 * shadow.
		 */
		@Implementation
		protected static void sendTextMessage(String to, String from, String text, PendingIntent sent, PendingIntent delivered) {
			throw new IllegalStateException("No service");
		}
	}

	@Test
	@Config(shadows = NoSignalSmsManager.class)
	public void failedReplyShowsError() {
		start();
		ring("4155551234");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The error appears as a system-alert window rather than a dialog tied to an activity, and
		// it carries the exception's message.
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		assertEquals("No service", shadowOf(dialog).getMessage());
	}

	@Test
	public void noReplyToShortNumberOrOtherStates() {
		smsService service = start().get();
		// A four-digit number is too short to get a reply.
		ring("1234");
		// The listener is called directly with a full number, so that only the call state decides
		// that no SMS is sent.
		service.callStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "4155551234");
		service.callStateListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "4155551234");
		assertNull(lastSms());
	}

	@Test
	public void stopRemovesNotificationAndReplies() {
		stop(start());
		assertEquals(string(R.string.toast_stop), ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf(notifications()).size());
		// After destroy, a ringing call no longer sends a reply.
		ring("4155551234");
		assertNull(lastSms());
	}

	@Test
	public void statusComesBackFromServiceThread() throws InterruptedException {
		ServiceController<smsService> service = start();
		assertEquals(string(R.string.toast_servicerunning), askStatus());
		stop(service);
		assertEquals(string(R.string.toast_servicestop), askStatus());
	}

	private String askStatus() throws InterruptedException {
		// The reset lets a null toast mean that no answer has arrived yet.
		ShadowToast.reset();
		click("Status");
		// Polls up to 500 times with 10 ms sleeps, about 5 seconds, idling the main looper each
		// time so that a toast posted from the service thread is shown. A timeout returns null and
		// fails the caller's assertion.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void messageButtonShowsReplyText() {
		click("Message");
		assertEquals("AppToMsg : " + string(R.string.smsmsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void languageButtonShowsToast() {
		click("Language");
		assertEquals(string(R.string.toast_intl), ShadowToast.getTextOfLatestToast());
	}
}
