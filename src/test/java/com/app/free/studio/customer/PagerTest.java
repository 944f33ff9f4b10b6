package com.app.free.studio.customer;

import static org.junit.Assert.assertArrayEquals;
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

/** Issue 3: the pager of the lock screen in each pager mode, driven by touches (screen 320 px wide). */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

	static ViewPager pager(View lock) {
		return (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
	}

	@Test
	public void dragTowardPinPageUnlocksOtherWaySpringsBack() {
		for (int mode = 0; mode < 4; mode++) {
			Host.set("key_pager_mode", mode);
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			assertEquals(mode < 2 ? LockViewPager.class : LockSupportViewPager.class, pager(lock).getClass());
			int unlock = mode % 2 == 0 ? -100 : 100;
			Host.drag(lock, 160, 300, -2 * unlock, 0, 10);
			assertFalse(activity.isFinishing());
			assertEquals(320, pager(lock).getScrollX());
			Host.drag(lock, 160, 300, unlock, 0, 10);
			assertTrue(activity.isFinishing());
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
			assertEquals(mode % 2 == 0 ? 20 : 620, pager(lock).getScrollX());
			Host.touch(lock, down, MotionEvent.ACTION_UP, 160 + flick, 300);
			Host.idle(1000);
			assertEquals(1, pager(lock).getCurrentItem());
			assertEquals(320, pager(lock).getScrollX());
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void listenerGetsPageAtLeftEdgeAndOffset() {
		ViewPager pager = pager(Host.start().get().getUnlockView());
		float[] got = new float[4];
		pager.setOnPageChangeListener(new ViewPager.e() {
			@Override
			public void a(int position, float offset, int pixels) {
				got[0] = position;
				got[1] = offset;
				got[2] = pixels;
			}

			@Override
			public void a(int position) {
				got[3] = position;
			}
		});
		pager.scrollTo(400, 0);
		assertArrayEquals(new float[] { 1, 0.25f, 80, 0 }, got, 0);
		pager.scrollTo(100, 0);
		assertArrayEquals(new float[] { 0, 0.3125f, 100, 0 }, got, 0);
		pager.setCurrentItem(2);
		Host.idle(1000);
		assertArrayEquals(new float[] { 2, 0, 0, 2 }, got, 0);
	}

	/** Toward the transparent page paging stops in the 0.2 to 0.4 band; toward the PIN page that band unlocks. */
	@Test
	public void bandsOfLockManagerViewListener() {
		for (int mode = 0; mode < 2; mode++) {
			Host.set("key_pager_mode", mode);
			LockScreenActivity activity = Host.start().get();
			View lock = activity.getUnlockView();
			int toPin = mode == 0 ? 1 : -1;
			// A finger moving right scrolls the pager left.
			long down = Host.press(lock, 160, 300, toPin * 200, 0, 10);
			float off = Math.abs(pager(lock).getScrollX() - 320) / 320f;
			assertTrue(off >= 0.2f && off <= 0.4f);
			Host.touch(lock, down, MotionEvent.ACTION_UP, 160 + toPin * 200, 300);
			Host.idle(1000);
			pager(lock).scrollTo(320 + toPin * 160, 0);
			assertFalse(activity.isFinishing());
			pager(lock).scrollTo(320 + toPin * 96, 0);
			assertTrue(activity.isFinishing());
		}
	}
}
