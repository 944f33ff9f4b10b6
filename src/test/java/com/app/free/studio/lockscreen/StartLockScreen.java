package com.app.free.studio.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the lock screen in Robolectric as Android would, with the keyguard
 * service bound, and writes target/lock_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLockScreen {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		KeyguardService service = Robolectric.buildService(KeyguardService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeyguardService.class), service.onBind(null));
		LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
		shadowOf(activity.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File file = new File("target/lock_screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Lock screen shown: " + file.getAbsolutePath());
	}
}
