/*
 * Covers the PIN page reached by dragging the lock screen, its emergency key, and the pager's
 * return when no passcode is set. Touches are driven through Host: press moves the finger and
 * keeps it down, returning the down time that a later ACTION_UP must reuse. The find, type and
 * black helpers locate views by text, click PIN keys, and read the alpha of a pure-black
 * background.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.lockscreen.Host;
import com.app.free.studio.lockscreen.LockScreenActivity;
import com.app.free.studio.lockscreen.R;
import com.app.free.studio.settings.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The PIN page, reached by dragging the lock screen (320 px wide), and TextActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

	static ArrayList<View> find(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Clicks the PIN page's key for each character, or the key with the whole text. */
	static void type(View pin, String keys) {
		// Text longer than four characters is one key label, so "Emergency" is a single click,
		// while "1234" splits into four clicks. If no view shows the text, get(0) throws.
		for (String key : keys.length() > 4 ? new String[] { keys } : keys.split("")) {
			find(pin, key).get(0).performClick();
		}
	}

	/** The alpha of the view's background, which is black. */
	static int black(View view) {
		int color = ((ColorDrawable) view.getBackground()).getColor();
		// Any nonzero RGB bit fails the test. The unsigned shift returns the alpha as 0–255, so
		// 0x99000000 gives 153.
		assertEquals(0, color & 0xFFFFFF);
		return color >>> 24;
	}

	@Test
	public void pinPageDarkensWithDragAndRightPinUnlocks() {
		for (int mode = 0; mode < 2; mode++) {
			// Both pager modes are tried, with blur only in mode 1, so each mode has its own full
			// darkness (max) and its own drag direction to the PIN page.
			Host.set("key_pager_mode", mode, "key_secure_mode", 1, "key_password", "1234", "key_blur_effect", mode == 1);
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			View pin = lock.findViewById(R.id.ios7_pin_password);
			View center = lock.findViewById(R.id.backgroud);
			int max = mode == 0 ? 153 : 76;
			int toPin = mode == 0 ? -200 : 200;
			long down = Host.press(lock, 160, 300, toPin, 0, 10);
			// With the finger held 200 px into the drag, the darkness must lie strictly between a
			// third and two thirds of max.
			assertTrue(black(center) > max / 3 && black(center) < max * 2 / 3);
			Host.touch(lock, down, MotionEvent.ACTION_UP, 160 + toPin, 300);
			Host.idle(1000);
			assertTrue(pin.isShown());
			// After release and one second of settling, the centre is at least 90% of max and
			// never above it.
			assertTrue(black(center) > max * 0.9 && black(center) <= max);
			assertEquals(black(center), black(pin));
			type(pin, "1111");
			assertFalse(activity.isFinishing());
			// A wrong PIN clears the four dots, shows the error text, vibrates for 200 ms and
			// leaves the activity running.
			assertEquals(1, find(pin, "○○○○").size());
			assertEquals(1, find(pin, activity.getString(R.string.wrong_passcode)).size());
			assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
			type(pin, "1234");
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void emergencyKeyShowsEmergencyNotice() {
		Host.set("key_secure_mode", 1, "key_password", "1234");
		View lock = Host.start().get().getUnlockView();
		Host.drag(lock, 160, 300, -200, 0, 10);
		type(lock.findViewById(R.id.ios7_pin_password), "Emergency");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());
		// The extra marks the started TextActivity as the emergency case, and opening it from this
		// intent must show the emergency notice.
		assertTrue(intent.hasExtra(LockManagerView.extraEmergency));
		TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
		assertEquals(1, find(text.getWindow().getDecorView(), text.getString(R.string.emergency_notice)).size());
	}

	@Test
	public void withoutPasscodePinPageStaysHiddenAndPagerReturns() {
		View lock = Host.start().get().getUnlockView();
		ViewPager pager = (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
		assertEquals(View.INVISIBLE, lock.findViewById(R.id.ios7_pin_password).getVisibility());
		long down = Host.press(lock, 160, 300, -450, 0, 3);
		// While held, the scroll is 300 px past the 320 px offset that page 1 settles back to.
		assertEquals(620, pager.getScrollX());
		// The release point of −290 is 160 − 450, where the three-step press ended.
		Host.touch(lock, down, MotionEvent.ACTION_UP, -290, 300);
		Host.idle(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(320, pager.getScrollX());
	}
}
