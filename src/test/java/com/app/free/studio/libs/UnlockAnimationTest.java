/*
 * Checks that every unlock animation type leaves the unlock view in its expected end state at the
 * moment the lock screen dismisses. Also checks that SlideText applies its text settings and moves
 * its shine only while the screen is on. The animation check swaps in its own UnlockCallback so
 * the assertions run inside dismiss(). The shine is observed through the X translation of the text
 * paint's shader matrix, advanced by Host.idle.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.View;

import com.app.free.studio.lockscreen.Host;
import com.app.free.studio.lockscreen.LockScreenActivity;
import com.app.free.studio.lockscreen.R;
import com.app.free.studio.lockscreen.UnlockCallback;
import com.app.free.studio.ui.SlideText;
import com.app.free.studio.view.LockManagerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each loop pass starts a new activity, so one type's view state never carries into the next.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockAnimationTest {

	/** Per type: the unlock view's properties when the lock screen is dismissed (W, H: its size). */
	private static final String[] SEEN = { "Alpha 1 ScaleX 1 TranslationX 0", "Alpha 0", "ScaleX 0 ScaleY 0",
			"RotationY 90 Alpha 0", "TranslationX -W", "TranslationX W", "TranslationY -H", "TranslationY H",
			"ScaleY 0 PivotY 0 ScaleX 1", "ScaleY 0 PivotY H", "Rotation 360 ScaleX 0 ScaleY 0", "Alpha 0" };

	@Test
	public void unlockPlaysTheChosenAnimationThenDismisses() {
		for (int type = 0; type < SEEN.length; type++) {
			Host.set("key_unlock_animation", type);
			final LockScreenActivity activity = Host.start().get();
			final View view = activity.getUnlockView();
			// W and H are replaced with the view's real size and the string is split into
			// name/value pairs. For a 320 px wide view, type 4 gives "TranslationX", "-320".
			final String[] seen = SEEN[type].replace("W", "" + view.getWidth()).replace("H", "" + view.getHeight()).split(" ");
			((LockManagerView) view).setUnlockCallback(new UnlockCallback() {
				// Runs the checks when the animation has handed over, then forwards to the
				// activity's own dismiss so the activity still finishes.
				public void dismiss() {
					for (int i = 0; i < seen.length; i += 2) {
						try {
							// Each name becomes a View getter through reflection, for example
							// getAlpha, and must match exactly with a delta of 0. Reflection
							// failures are rethrown as assertion errors.
							assertEquals(seen[i], Float.parseFloat(seen[i + 1]), (Float) View.class.getMethod("get" + seen[i]).invoke(view), 0);
						} catch (ReflectiveOperationException e) {
							throw new AssertionError(e);
						}
					}
					activity.dismiss();
				}

				public void onUnlockStart() {
					activity.onUnlockStart();
				}

				public View getUnlockView() {
					return view;
				}
			});
			// A 120 px leftward drag from x 250 unlocks in the default pager mode. If dismiss() is
			// never reached the activity does not finish, and the message names the failing type.
			Host.drag(view, 250, 300, -120, 0, 10);
			assertTrue("type " + type, activity.isFinishing());
		}
	}

	@Test
	public void slideTextTakesSettingsAndShinesWhileScreenOn() {
		Host.set("key_lock_text", "Hello", "key_unlock_text_size", 4, "key_lock_text_font", "serif", "key_unlock_text_color", Color.RED);
		SlideText text = Host.start().get().findViewById(R.id.slide_text);
		assertEquals("Hello", text.getText().toString());
		// Size setting 4 maps to 22 sp, so the pixel size is 22 times the scaled density.
		assertEquals(22 * text.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
		assertEquals(Typeface.create("serif", Typeface.NORMAL), text.getTypeface());
		assertEquals(Color.RED, text.getCurrentTextColor());
		float shine = shine(text);
		Host.idle(200);
		// After 200 ms of frames the shine must have moved while the screen is on.
		assertNotEquals(shine, shine = shine(text));
		// After screen off, two readings 200 ms apart must be equal. Screen on starts the movement
		// again.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle(0);
		shine = shine(text);
		Host.idle(200);
		assertEquals(shine, shine(text), 0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Host.idle(200);
		assertNotEquals(shine, shine(text));
	}

	/**
	 * Reads the X translation of the paint shader's local matrix, where the shine's position
	 * shows.
	 */
	private static float shine(SlideText text) {
		Matrix matrix = new Matrix();
		text.getPaint().getShader().getLocalMatrix(matrix);
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MTRANS_X];
	}
}
