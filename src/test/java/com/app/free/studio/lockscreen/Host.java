/*
 * Test driver shared by the other classes. It writes the preferences the app reads and starts
 * LockScreenActivity with KeyguardService bound. It then advances the main looper while stepping
 * the pager's scroll, and synthesises touch gestures. start() must run before idle(), press() or
 * drag(), since idle() steps the pager that start() looks up. Each start() replaces both static
 * fields.
 */
package com.app.free.studio.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The host's part in tests: settings, the bound keyguard service, the started activity, touches.
 */
public final class Host {

	/**
	 * The service created by the latest start(). Tests read its private fields by reflection.
	 */
	public static KeyguardService keyguard;
	/**
	 * The pager of the latest started activity, stepped once per frame by idle().
	 */
	private static View pager;

	private Host() {
	}

	/** Stores settings: key, value, key, value ... (Integer, String or Boolean values). */
	public static void set(Object... pairs) {
		// All pairs go into one editor. A value that is neither Integer nor Boolean is cast to
		// String, so other types throw ClassCastException. An odd argument count throws at pairs[i
		// + 1].
		SharedPreferences.Editor editor = LockScreenUtils.getPreferences(RuntimeEnvironment.getApplication()).edit();
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object value = pairs[i + 1];
			if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else {
				editor.putString(key, (String) value);
			}
		}
		// commit() writes synchronously, so the activity started next reads these values.
		editor.commit();
	}

	/** Starts the lock screen as Android would, with KeyguardService bound. */
	public static ActivityController<LockScreenActivity> start() {
		Application app = RuntimeEnvironment.getApplication();
		keyguard = Robolectric.buildService(KeyguardService.class).create().get();
		// The activity's bindService call for KeyguardService receives this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeyguardService.class), keyguard.onBind(null));
		ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
		pager = ((ViewGroup) controller.get().findViewById(R.id.viewpagerLayout)).getChildAt(0);
		// Drains posted work so the lock screen's first runnables have run before the test touches
		// it.
		idle(0);
		return controller;
	}

	/** Runs the main looper for the given time, and the pager's scrolling each 16 ms frame as Android's drawing does. */
	public static void idle(long millis) {
		for (long time = 0; time < millis; time += 16) {
			// Each pass advances at most 16 ms, so for millis 40 the steps are 16, 16 and 8.
			// computeScroll then lets a settling pager move one frame.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - time)));
			pager.computeScroll();
		}
		// Runs whatever is due now. With millis 0 this is the only step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger put down at (x, y) on view, moved by dx in steps, and lifted, 16 ms a step. */
	public static void drag(View view, float x, float y, float dx, float dy, int steps) {
		long down = press(view, x, y, dx, dy, steps);
		touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle(1000);
	}

	/** As drag, but the finger stays down; returns its down time for the touch that lifts it. */
	public static long press(View view, float x, float y, float dx, float dy, int steps) {
		// Every event of one gesture carries this down time, and event times follow the looper
		// clock that idle() advances.
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			idle(16);
			// Move i lands at i / steps of the way, so the last move reaches exactly (x + dx, y +
			// dy). With steps 0 only the down event is sent.
			touch(view, down, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		}
		return down;
	}

	public static void touch(View view, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool once dispatch returns.
		event.recycle();
	}
}
