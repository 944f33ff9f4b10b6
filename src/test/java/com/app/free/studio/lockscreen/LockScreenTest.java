/*
 * Checks what a fresh lock screen shows, how settings change it, how a gallery wallpaper is loaded
 * with the crop preferred and a missing crop falling back, and the decode sample size. Wallpaper
 * checks paint the background view's drawable into a 320 x 470 bitmap and read its centre pixel,
 * so they need real drawing. Test images are PNGs written to a per-test temporary folder.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

	/**
	 * A new folder for each test, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The colour that the wallpaper behind the lock screen shows in its middle. */
	static int wallpaperColor(Activity activity) {
		// 320 x 470 is the screen size these tests use, and (160, 235) its centre.
		Bitmap shot = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		activity.findViewById(R.id.background).getBackground().draw(new Canvas(shot));
		return shot.getPixel(160, 235);
	}

	/** Writes a w x h PNG of one colour and returns its path. */
	public static String image(File dir, int w, int h, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The name comes from the size, so two images of equal size in one folder overwrite each
		// other.
		File file = new File(dir, w + "x" + h + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the decoded colour equals the one written.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void startShowsClockSlideTextCameraOnWallpaper0() {
		Activity activity = Host.start().get();
		assertTrue(activity.findViewById(R.id.digital_clock).isShown());
		TextView slide = activity.findViewById(R.id.slide_text);
		assertTrue(slide.isShown());
		assertEquals("slide to unlock", slide.getText().toString());
		assertTrue(activity.findViewById(R.id.camera_btn).isShown());
		assertTrue(activity.findViewById(R.id.staus_bar).isShown());
		// The default wallpaper 0 shows this colour at its centre.
		assertEquals(0xFF1E3A5F, wallpaperColor(activity));
	}

	@Test
	public void settingsChangeTheLockScreen() {
		Host.set("key_set_wallpaper", 1, "key_lock_text", "Hi", "key_unlock_text_size", 4, "key_unlock_text_color", 0xFFFF0000,
				"key_use_system_status_bar", true, "key_enable_camera", false, "key_clock_display", false, "key_date_display", false);
		Activity activity = Host.start().get();
		assertEquals(0xFF2E5E3A, wallpaperColor(activity));
		TextView slide = activity.findViewById(R.id.slide_text);
		assertEquals("Hi", slide.getText().toString());
		// Size setting 4 gives 22 sp, which at this test's density of 1 is 22 px.
		assertEquals(22f, slide.getTextSize(), 0.01f);
		assertEquals(0xFFFF0000, slide.getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.staus_bar).isShown());
		assertFalse(activity.findViewById(R.id.camera_btn).isShown());
		assertFalse(activity.findViewById(R.id.digital_clock).isShown());
		Host.set("key_unlock_text_display", false);
		// The new setting is checked on a freshly started activity.
		assertFalse(Host.start().get().findViewById(R.id.slide_text).isShown());
	}

	@Test
	public void galleryWallpaperCropFirstAndFallback() throws Exception {
		Host.set("key_gallery_wallpaper", image(folder.getRoot(), 700, 1000, 0xFF0000FF));
		LockScreenActivity activity = Host.start().get();
		assertEquals(0xFF0000FF, wallpaperColor(activity));
		Bitmap held = ReflectionHelpers.getField(activity.getUnlockView(), "wallpaperBitmap");
		// A 700 x 1000 gallery image is held at the screen size, 320 x 470.
		assertEquals(320, held.getWidth());
		assertEquals(470, held.getHeight());
		// A crop path, when set, is used instead of the gallery image.
		Host.set("key_gallery_wallpaper_crop", image(folder.getRoot(), 10, 10, 0xFF00FF00));
		assertEquals(0xFF00FF00, wallpaperColor(Host.start().get()));
		// Robolectric's WallpaperManager has no system wallpaper: its drawable is null.
		Host.set("key_gallery_wallpaper_crop", "/no/such.png");
		activity = Host.start().get();
		// A crop file that cannot be read does not fall back to the gallery image: the background
		// becomes the system wallpaper drawable.
		assertEquals(WallpaperManager.getInstance(activity).getDrawable(), activity.findViewById(R.id.background).getBackground());
	}

	@Test
	public void calculateSampleSize() {
		// Rows are width, height and expected sample size for a 320 x 470 target. 640 x 940 gives
		// 2 and 1280 x 1880 gives 4, but 639 x 940 and 5000 x 470 give 1. Halving is expected only
		// while both halved sides still reach the target.
		int[][] cases = { { 640, 940, 2 }, { 639, 940, 1 }, { 1280, 1880, 4 }, { 5000, 470, 1 }, { 100, 100, 1 } };
		for (int[] testCase : cases) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.outWidth = testCase[0];
			options.outHeight = testCase[1];
			assertEquals(testCase[0] + "x" + testCase[1], testCase[2], LockScreenUtils.calculateSampleSize(options, 320, 470));
		}
	}
}
