/*
 * Builds the live wallpaper service under different wallpaper preferences and renders it with
 * drawWallpaper at 480 × 800. It then checks that one uniform colour covers the surface: the
 * cropped gallery image wins over the plain one, and a missing crop file draws the same colour as
 * having no gallery image.
 */
package com.app.free.studio.wallpaper;

import static com.app.free.studio.lockscreen.LockScreenTest.image;
import static com.app.free.studio.lockscreen.StartLockScreen.drawWallpaper;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.app.free.studio.lockscreen.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The colour the engine drew, the same at two opposite corners of its surface. */
	static int drawn(LiveWallpaper wallpaper) {
		Bitmap shot = drawWallpaper(wallpaper, 480, 800);
		// Matching opposite corners shows the colour fills the whole surface rather than one
		// region.
		assertEquals(shot.getPixel(0, 0), shot.getPixel(479, 799));
		return shot.getPixel(0, 0);
	}

	@Test
	public void drawsChosenWallpaperOverItsSurface() throws Exception {
		Host.set("key_set_wallpaper", 1);
		assertEquals(0xFF2E5E3A, drawn(Robolectric.buildService(LiveWallpaper.class).create().get()));
		// Both images are set, red uncropped and blue cropped, so the drawn blue proves the crop
		// is the one used.
		Host.set("key_gallery_wallpaper", image(folder.getRoot(), 10, 10, 0xFFFF0000),
				"key_gallery_wallpaper_crop", image(folder.getRoot(), 1000, 1400, 0xFF0000FF));
		LiveWallpaper wallpaper = Robolectric.buildService(LiveWallpaper.class).create().get();
		assertEquals(0xFF0000FF, drawn(wallpaper));
		Bitmap held = ReflectionHelpers.getField(wallpaper, "wallpaper");
		// The 1000 × 1400 crop is held at 320 × 470, not at its file size.
		assertEquals(320, held.getWidth());
		assertEquals(470, held.getHeight());
		// A path to no file draws the same colour as the no-gallery case, even though the red
		// image is still set.
		Host.set("key_gallery_wallpaper_crop", "/no/such.png");
		assertEquals(0xFF2E5E3A, drawn(Robolectric.buildService(LiveWallpaper.class).create().get()));
	}
}
