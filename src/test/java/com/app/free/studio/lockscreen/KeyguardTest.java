/*
 * Exercises the lock screen against KeyguardService and DevicePolicy. Covered cases are phone
 * calls, the lock timer, the widget area, the unlock sound, and the camera drag with and without a
 * passcode, including the SDK 17 path. Each case stores settings and starts a fresh activity
 * through Host. It then raises system events by shadows, broadcasts or touches and checks started
 * intents, keyguard state and whether the activity finished. Several checks read private service
 * fields by name, so renaming those fields breaks these tests.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.RemoteViews;

import com.app.free.studio.notifycation.NotificationItem;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.NotificationService;
import com.app.free.studio.customer.LockViewPager;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** KeyguardService, DevicePolicy and the lock screen's use of them */
@RunWith(RobolectricTestRunner.class)
public class KeyguardTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Activity start(Object... settings) {
		Host.set(settings);
		return Host.start().get();
	}

	/**
	 * Touches go to this root view so they reach the buttons and pager through normal dispatch.
	 */
	private static View lockView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Drags vertically from the centre of the camera button, in window coordinates. A negative dy
	 * moves up.
	 */
	private static void dragCamera(Activity activity, int dy) {
		Rect r = new Rect();
		activity.findViewById(R.id.camera_btn).getGlobalVisibleRect(r);
		Host.drag(lockView(activity), r.centerX(), r.centerY(), 0, dy, 10);
	}

	private boolean keyguardEnabled() {
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		return shadowOf(km.newKeyguardLock("t")).isEnabled();
	}

	private void phoneState(int state) {
		// The shadow's call state is set before the broadcast so the receiver reads the new state,
		// and idle(0) delivers it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		Host.idle(0);
	}

	private Intent nextStarted() {
		// Removes and returns the oldest started activity intent, so each call consumes one; null
		// once none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Registers an activity pkg.Main that resolves for the given action and category, so intent
	 * queries find that package.
	 */
	private void addActivity(String pkg, String action, String category) {
		ComponentName name = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
	}

	@Test
	public void ringingCallHidesNotificationsRelocksAndDismisses() {
		ServiceController<NotificationListenerServiceImp> listener = Robolectric.buildService(NotificationListenerServiceImp.class).create();
		// The item is added before the activity starts, so the list shows one row.
		listener.get().getNotifications().add(new NotificationItem());
		Activity activity = start();
		ListView list = activity.findViewById(R.id.list);
		// An idle call leaves the lock screen up with the system keyguard disabled.
		phoneState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(activity.isFinishing());
		assertFalse(keyguardEnabled());
		// A ringing call empties the adapter and the service's list, re-enables the keyguard and
		// finishes the lock screen.
		phoneState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(listener.get().getNotifications().isEmpty());
		assertTrue(keyguardEnabled());
		assertTrue(activity.isFinishing());
		listener.destroy();
	}

	@Test
	public void lockTimerRunsWhileScreenOn() {
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
				.setActiveAdmin(new ComponentName(app, DevicePolicy.class));
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// With a delay of 0 the device stays unlocked even after a minute with the screen on.
		start("key_lock_delay", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle(60000);
		assertFalse(km.isKeyguardLocked());

		Activity activity = start("key_lock_delay", 5000);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// While the screen is off the 5000 ms timer does not lock, even after 10 s.
		Host.idle(10000);
		assertFalse(km.isKeyguardLocked());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle(3000);
		// A zero-distance drag acts as a tap. It takes about 1016 ms (one 16 ms step plus a 1000
		// ms settle). The checks below therefore fall about 4.9 s and 5.1 s after the tap, either
		// side of 5000 ms, showing that the tap restarted the count.
		Host.drag(lockView(activity), 10, 200, 0, 0, 1);
		Host.idle(3900);
		assertFalse(km.isKeyguardLocked());
		Host.idle(200);
		assertTrue(km.isKeyguardLocked());
	}

	@Test
	public void widgetShowsAndEmptyTapOpensItsApp() {
		addActivity("com.clock", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// Without a selected widget id, tapping the empty area launches the launcher activity of
		// the package named in key_widget_name.
		Activity activity = start("key_widget_name", "com.clock/.Provider");
		activity.findViewById(R.id.empty).performClick();
		assertEquals("com.clock", nextStarted().getComponent().getPackageName());

		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, "Provider");
		info.initialLayout = R.layout.list_item;
		// Widget id 7 is bound to a provider whose initial layout is list_item, so the host view
		// can be checked for a title view.
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info);
		activity = start("key_selected_widget_id", 7);
		AppWidgetHostView widget = (AppWidgetHostView) ((ViewGroup) activity.findViewById(R.id.widgets_here)).getChildAt(0);
		assertEquals(7, widget.getAppWidgetId());
		widget.updateAppWidget(new RemoteViews(app.getPackageName(), R.layout.list_item)); // Robolectric shows it once views come
		assertNotNull(widget.findViewById(R.id.title));
	}

	private boolean unlockPlaysSound() {
		Activity activity = start("key_widget_id", 1);
		// A 250 px leftward drag from x 300 unlocks. Each call starts a new activity and service,
		// so no sound state carries over between calls.
		Host.drag(lockView(activity), 300, 200, -250, 0, 10);
		assertTrue(activity.isFinishing());
		// Checks the unlock resource on the SoundPool held in the service's private soundPool
		// field.
		return shadowOf(ReflectionHelpers.<SoundPool>getField(Host.keyguard, "soundPool")).wasResourcePlayed(R.raw.unlock);
	}

	@Test
	public void unlockSoundUnlessSilent() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The sound plays only with notification volume above zero and the ringer not silent. Each
		// case changes one of these.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		assertTrue(unlockPlaysSound());
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertFalse(unlockPlaysSound());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		assertFalse(unlockPlaysSound());
	}

	@Test
	public void cameraDragWithoutPasscode() {
		Activity activity = start();
		// A 100 px upward drag is too short: nothing starts and the lock view scrolls back to 0.
		dragCamera(activity, -100);
		assertNull(nextStarted());
		assertEquals(0, lockView(activity).getScrollY());
		assertFalse(activity.isFinishing());
		// A 200 px drag starts the still-image camera intent and finishes the lock screen.
		dragCamera(activity, -200);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraDragWithPasscode() {
		addActivity("com.cam", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT);
		Activity activity = start("key_secure_mode", 1);
		// With a passcode the intent targets the single resolved camera package. The service
		// records it as cameraPackage and the keyguard is re-enabled.
		dragCamera(activity, -200);
		assertEquals("com.cam", nextStarted().getPackage());
		assertEquals("com.cam", ReflectionHelpers.getField(Host.keyguard, "cameraPackage"));
		assertTrue(keyguardEnabled());
		assertTrue(activity.isFinishing());

		// With the transparent style, the same drag opens TextActivity instead.
		dragCamera(start("key_transparent_style", true), -200);
		assertEquals(TextActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void cameraDragBeforeApi18() {
		addActivity("com.cam", MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, Intent.CATEGORY_DEFAULT);
		// With SDK_INT forced to 17 and a passcode set, the drag starts nothing and opens the PIN
		// page.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		Activity activity = start("key_secure_mode", 1, "key_password", "12");
		dragCamera(activity, -200);
		assertNull(nextStarted());
		View pin = activity.findViewById(R.id.ios7_pin_password);
		assertEquals(LockManagerView.passwordPage, ((LockViewPager) pin.getParent()).getCurrentItem());
		// Entering the stored password 12 through its key tags unlocks, and the pending camera
		// intent is then sent.
		pin.findViewWithTag("1").performClick();
		pin.findViewWithTag("2").performClick();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
		assertTrue(activity.isFinishing());

		// With the accessibility service running and no passcode, the camera starts. The service's
		// info is then limited to window and notification events from the camera package.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
		dragCamera(start(), -200);
		service.destroy();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStarted().getAction());
		AccessibilityServiceInfo info = ReflectionHelpers.getField(service.get(), "info");
		assertEquals(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED | AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		assertArrayEquals(new String[] { "com.cam" }, info.packageNames);
	}
}
