/*
 * Renders the running lock screen and the live wallpaper to PNG files under target so they can be
 * viewed. start() draws the activity's decor view into a bitmap of the same size. drawWallpaper
 * creates the engine and gives it a surface whose canvas draws into a bitmap, then reports a
 * surface change so the engine draws. save() writes a bitmap and prints its absolute path.
 */
package com.app.free.studio.lockscreen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;
import com.app.free.studio.wallpaper.LiveWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the lock screen in Robolectric as Android would, with the keyguard
 * service bound, and writes target/lock_screen.png; wallpaper() does the same for LiveWallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLockScreen {

	@Test
	public void start() throws Exception {
		// After Host.start the decor view has its laid-out size, so the bitmap matches the window.
		View decor = Host.start().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// A relative path, resolved against the working directory. Writing fails if target does
		// not exist there.
		save(shot, "target/lock_screen.png");
	}

	@Test
	public void wallpaper() throws Exception {
		save(drawWallpaper(Robolectric.buildService(LiveWallpaper.class).create().get(), 320, 470), "target/live_wallpaper.png");
	}

	/** The wallpaper host's part: a w x h surface (a bitmap: Robolectric's give no software canvas), drawing allowed. */
	public static Bitmap drawWallpaper(WallpaperService wallpaper, int w, int h) {
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Each lockCanvas returns a canvas on the same bitmap and posting does nothing, so the
		// bitmap keeps the last drawing.
		holder.mSurface = new Surface() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(shot);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};
		// onCreate runs first so the engine is set up before any surface change reaches it.
		engine.onCreate(holder);
		// Set between onCreate and onSurfaceChanged so the flag is true when the size change
		// arrives.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// Reports a w x h RGBA surface. Whatever the engine draws in response lands in shot.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
		return shot;
	}

	private static void save(Bitmap shot, String name) throws Exception {
		File file = new File(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Shown: " + file.getAbsolutePath());
	}
}
