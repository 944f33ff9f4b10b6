/*
 * Drives the lock screen's pager with synthetic touches in each of the four pager modes. For each
 * mode it checks where the pager scrolls, which item it settles on and whether the activity
 * finishes. Each case stores the mode and starts a fresh activity through Host, which also steps
 * the pager's scrolling in 16 ms frames. The page is 320 px wide and the resting item is index 1,
 * so a pager at rest has scrollX 320.
 */
package com.app.free.studio.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.free.studio.lockscreen.Host;
import com.app.free.studio.lockscreen.LockScreenActivity;
import com.app.free.studio.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pager of the lock screen in each pager mode, driven by touches (screen 320 px wide). */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

	/**
	 * The pager is the first child of the viewpagerLayout container, the same view Host looks up
	 * and steps while idling.
	 */
	static ViewPager pager(View lock) {
		return (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
	}

	@Test
	public void dragTowardPinPageUnlocksOtherWaySpringsBack() {
		for (int mode = 0; mode < 4; mode++) {
			Host.set("key_pager_mode", mode);
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			// Modes 0 and 1 build LockViewPager and modes 2 and 3 LockSupportViewPager. Even modes
			// unlock on a leftward finger move (-120) and odd modes on a rightward one (+120).
			assertEquals(mode < 2 ? LockViewPager.class : LockSupportViewPager.class, pager(lock).getClass());
			int unlock = mode % 2 == 0 ? -120 : 120;
			// Twice the unlock distance the other way (240 px) must leave the activity running and
			// spring back to centre.
			Host.drag(lock, 160, 300, -2 * unlock, 0, 10);
			assertFalse(activity.isFinishing());
			assertEquals(320, pager(lock).getScrollX());
			Host.drag(lock, 160, 300, unlock, 0, 10);
			assertTrue(activity.isFinishing());
			// A successful unlock also vibrates for 30 ms.
			assertEquals(30, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		}
	}

	@Test
	public void flickOntoTransparentPageReturnsToCenter() {
		for (int mode = 0; mode < 4; mode++) {
			// With a passcode, passing the unlock band on the way back does not unlock.
			Host.set("key_pager_mode", mode, "key_secure_mode", 1, "key_password", "1234");
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			int flick = mode % 2 == 0 ? 450 : -450;
			long down = Host.press(lock, 160, 300, flick, 0, 3);
			// Three 150 px steps leave the pager 300 px off centre, not the 450 px the finger
			// moved: 320 - 300 = 20 for a rightward flick, 320 + 300 = 620 for a leftward one.
			assertEquals(mode % 2 == 0 ? 20 : 620, pager(lock).getScrollX());
			Host.touch(lock, down, MotionEvent.ACTION_UP, 160 + flick, 300);
			Host.idle(1000);
			// The fast release does not carry the pager onto the neighbouring item: after a second
			// it rests on item 1 again.
			assertEquals(1, pager(lock).getCurrentItem());
			assertEquals(320, pager(lock).getScrollX());
			assertFalse(activity.isFinishing());
		}
	}

	/** Toward the transparent page paging stops in the 0.2 to 0.4 band, the band that unlocks toward the PIN page. */
	@Test
	public void bandsOfLockManagerViewListener() {
		for (int mode = 0; mode < 2; mode++) {
			Host.set("key_pager_mode", mode);
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			int toPin = mode == 0 ? 1 : -1;
			// A finger moving right scrolls the pager left.
			long down = Host.press(lock, 160, 300, toPin * 200, 0, 10);
			// off is the distance from centre as a fraction of the page width. After a 200 px move
			// it must lie between 0.2 and 0.4, that is 64 to 128 px, not the 0.625 a one-to-one
			// follow would give.
			float off = Math.abs(pager(lock).getScrollX() - 320) / 320f;
			assertTrue(off >= 0.2f && off <= 0.4f);
			Host.touch(lock, down, MotionEvent.ACTION_UP, 160 + toPin * 200, 300);
			Host.idle(1000);
			// Released inside that band, the pager returns to centre and the activity keeps
			// running.
			assertEquals(320, pager(lock).getScrollX());
			assertFalse(activity.isFinishing());
		}
	}
}
