/*
 * Runs the lock screen in Robolectric with native graphics and checks its live effects by drawing
 * frames into a bitmap and reading effect state through reflection. The start helper stores the
 * preference, launches the lock screen and keeps its live view in a shared field. The frame helper
 * then lets one frame interval pass, draws that view and counts pixels of an exact colour. Snow
 * flakes and twinkle stars are read back before and after a frame to see that they moved, stopped,
 * or were recycled.
 */
package com.app.free.studio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.app.free.studio.lockscreen.Host;
import com.app.free.studio.lockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveEffectTest {

	/**
	 * Set by start and read by every later helper, so start must run before effect, frame or
	 * moved.
	 */
	private LiveView live;

	/**
	 * Effect 0 leaves all 320 × 470 pixels fully transparent. The star effect is checked by its
	 * pulse changing after one frame, and the snow effect by its flakes, which must stop after a
	 * screen-off broadcast and resume after screen-on.
	 */
	@Test
	public void effectsAreDrawnAndMoveWhileTheScreenIsOn() {
		assertEquals(320 * 470, start(0, 0));
		assertTrue(start(2, 0xFFFFEC8C) > 0);
		TwinkleStarView.Star star = ((TwinkleStarView.Star[]) ReflectionHelpers.getField(effect(), "stars"))[0];
		float pulse = ReflectionHelpers.getField(star, "pulse");
		frame(0);
		assertNotEquals(pulse, (float) ReflectionHelpers.getField(star, "pulse"));
		assertTrue(start(1, Color.WHITE) > 0);
		assertTrue(moved() > 20);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals(0, moved());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(moved() > 20);
	}

	/**
	 * A flake with negative alpha or one that reached its bound must be placed again at the top,
	 * and a star whose life is almost spent must be given new life and a new position.
	 */
	@Test
	public void fadedOrFallenFlakesAndSpentStarsComeBack() {
		start(1, 0);
		List<SnowEffectView.Flake> flakes = ReflectionHelpers.getField(effect(), "flakes");
		flakes.get(0).alpha = -1;
		flakes.get(1).posY = flakes.get(1).boundY;
		frame(0);
		for (SnowEffectView.Flake flake : flakes.subList(0, 2)) {
			// A recycled flake starts within 50 px above the top edge with an alpha of at least
			// 150.
			assertTrue(flake.posY <= 0 && flake.posY > -50 && flake.alpha >= 150);
		}
		start(2, 0);
		TwinkleStarView.Star star = ((TwinkleStarView.Star[]) ReflectionHelpers.getField(effect(), "stars"))[0];
		float x = star.posX, y = star.posY;
		// Small enough that one frame uses it up, so the star is respawned with a life of at least
		// 0.3.
		star.life = 0.0005f;
		frame(0);
		assertTrue(star.life >= 0.3f && (star.posX != x || star.posY != y));
	}

	/** Starts the lock screen with the effect and draws one frame; returns the pixels of the color. */
	private int start(int effect, int color) {
		Host.set("key_live_effect", effect);
		live = Host.start().get().findViewById(R.id.liveView);
		return frame(color);
	}

	private BaseEffectView effect() {
		return ReflectionHelpers.getField(live, "effect");
	}

	/** Lets a frame interval pass, draws the live view and counts the pixels of the color. */
	private int frame(int color) {
		// Idling one interval lets the effect's scheduled frame run before drawing; with no effect
		// present, no time needs to pass.
		Host.idle(effect() == null ? 0 : effect().frameInterval);
		Bitmap bitmap = Bitmap.createBitmap(live.getWidth(), live.getHeight(), Bitmap.Config.ARGB_8888);
		live.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		int count = 0;
		for (int pixel : pixels) {
			// Matches the full ARGB value, so a colour of 0 counts only fully transparent pixels.
			count += pixel == color ? 1 : 0;
		}
		return count;
	}

	/** Draws a frame and counts the flakes that fell by their speed. */
	private int moved() {
		List<SnowEffectView.Flake> flakes = ReflectionHelpers.getField(effect(), "flakes");
		float[] y = new float[flakes.size()];
		for (int i = 0; i < y.length; i++) {
			y[i] = flakes.get(i).posY;
		}
		frame(0);
		int count = 0;
		for (int i = 0; i < y.length; i++) {
			// Exact float equality means only flakes that advanced by exactly one step of velY
			// count; a frozen or recycled flake does not.
			count += flakes.get(i).posY == y[i] + flakes.get(i).velY ? 1 : 0;
		}
		return count;
	}
}
