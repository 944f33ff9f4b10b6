/*
 * Covers the lock screen's notification list. It checks rows built from notifications posted to
 * the listener service, tap to open and unlock, swipe to remove, and the blur shown while rows
 * exist. It also checks cancelling a pending blur task on destroy, and the accessibility path used
 * at SDK 17. Notification n has title Title n, text Text n, an intent with action open n and a
 * post time of n hours, so every row field can be recomputed from its index. Services created by a
 * test are kept in fields and destroyed after it.
 */
package com.app.free.studio.notifycation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.Host;
import com.app.free.studio.lockscreen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<NotificationListenerServiceImp> listener;
	private ServiceController<NotificationService> service;
	/**
	 * A single instance, set as the app icon, so rows can be compared with assertSame.
	 */
	private final Drawable icon = new ColorDrawable(Color.RED);
	private Activity activity;
	private ListView list;

	@After
	public void destroy() {
		if (listener != null) {
			listener.destroy();
		}
		if (service != null) {
			service.destroy();
		}
	}

	private Notification notification(int n) {
		// Rows are expected to show this application icon, while the notification's small icon is
		// the star resource.
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), icon);
		// Request code and action both vary with n, so each notification carries its own
		// PendingIntent.
		PendingIntent intent = PendingIntent.getActivity(app, n, new Intent("open" + n), PendingIntent.FLAG_IMMUTABLE);
		return new Notification.Builder(app, "c").setSmallIcon(R.drawable.star).setContentTitle("Title " + n)
				.setContentText("Text " + n).setContentIntent(intent).build();
	}

	private void post(int n) {
		// Uses id n and the app's package, with a post time of n hours after the epoch (3600000 ms
		// each).
		listener.get().onNotificationPosted(new StatusBarNotification(app.getPackageName(), null, n, null, 0, 0, 0,
				notification(n), Process.myUserHandle(), 3600000L * n));
	}

	/** Posts count notifications to the running listener service, then shows the lock screen. */
	private void start(int count) {
		// Notifications are posted before the activity starts, so the list is filled from what the
		// service already holds.
		listener = Robolectric.buildService(NotificationListenerServiceImp.class).create();
		for (int n = 0; n < count; n++) {
			post(n);
		}
		activity = Host.start().get();
		list = activity.findViewById(R.id.list);
	}

	/** Checks the rows shown: row i holds notification i. */
	private void assertRows(int count, int color, boolean time) {
		// Gives the list 100 ms to lay out newly added rows.
		Host.idle(100);
		assertEquals(count, list.getChildCount());
		for (int n = 0; n < count; n++) {
			View row = list.getChildAt(n);
			TextView title = row.findViewById(R.id.title);
			assertSame(icon, ((ImageView) row.findViewById(R.id.icon)).getDrawable());
			assertEquals("Title " + n, title.getText().toString());
			assertEquals("Text " + n, ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
			TextView when = row.findViewById(R.id.time);
			if (time) {
				// Compared with the system time format applied to the post time, so the check
				// follows the test's locale and zone.
				assertEquals(DateFormat.getTimeFormat(app).format(3600000L * n), when.getText().toString());
			}
			assertEquals(color, title.getCurrentTextColor());
			// Title and time share one colour: the configured notification colour, or white where
			// none is set.
			assertEquals(color, when.getCurrentTextColor());
		}
	}

	/** A finger put on a row and moved sideways by dx, through the window as the user touches it. */
	private void drag(int row, float dx) {
		View view = list.getChildAt(row);
		int[] at = new int[2];
		// The row's window position lets the gesture enter through the decor view at x 20 and the
		// row's vertical centre, so every parent handles it on the way down.
		view.getLocationInWindow(at);
		Host.drag(activity.getWindow().getDecorView(), 20, at[1] + view.getHeight() / 2, dx, 0, 10);
	}

	@Test
	public void listsPostedNotifications() {
		Host.set("key_notification_color", 0xFF00FF00);
		start(2);
		assertRows(2, 0xFF00FF00, true);
		post(2);
		assertRows(3, 0xFF00FF00, true);
	}

	@Test
	public void tapSendsIntentAndUnlocks() {
		start(2);
		// A zero-distance drag is a tap: row 1 sends its content intent and the lock screen
		// finishes.
		drag(1, 0);
		assertEquals("open1", shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipeRemovesRows() {
		start(2);
		// A 250 px swipe right removes a row. The remaining row moves up to index 0.
		drag(0, 250);
		assertEquals(1, list.getChildCount());
		assertEquals("Title 1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
		drag(0, 250);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void blurShowsWhileNotificationsListed() throws Exception {
		Host.set("key_secure_mode", 1, "key_blur_effect", true);
		start(2);
		View wallpaper = activity.findViewById(R.id.wallpaper);
		// The blur finishes off the main thread, so the loop waits up to 100 rounds of 20 ms real
		// sleep plus 10 ms of looper time for the wallpaper to show.
		for (int i = 0; i < 100 && wallpaper.getAlpha() == 0; i++) {
			Thread.sleep(20);
			Host.idle(10);
		}
		assertEquals(1, wallpaper.getAlpha(), 0);
		// The blur stays while a row is left and hides once the last row is removed.
		drag(0, 250);
		assertEquals(1, wallpaper.getAlpha(), 0);
		drag(0, 250);
		assertEquals(0, wallpaper.getAlpha(), 0);
	}

	@Test
	public void detachCancelsRunningBlur() {
		List<Runnable> held = new ArrayList<>();
		// Async tasks are held instead of run, so the blur task is still pending when the activity
		// is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Host.set("key_secure_mode", 1, "key_blur_effect", true);
		// The activity goes through pause, stop and destroy; the first held task must then be
		// cancelled.
		Host.start().pause().stop().destroy();
		assertTrue(((Future<?>) held.get(0)).isCancelled());
	}

	@Test
	public void accessibilityServiceListsBefore18() {
		// With SDK_INT 17, rows come from accessibility events carrying a Notification as
		// parcelable data.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		service = Robolectric.buildService(NotificationService.class).create();
		activity = Host.start().get();
		list = activity.findViewById(R.id.list);
		for (int n = 0; n < 2; n++) {
			AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
			event.setPackageName(app.getPackageName());
			event.setParcelableData(notification(n));
			service.get().onAccessibilityEvent(event);
		}
		// No colour is set, so rows are white; the time is not checked on this path.
		assertRows(2, Color.WHITE, false);
	}
}
