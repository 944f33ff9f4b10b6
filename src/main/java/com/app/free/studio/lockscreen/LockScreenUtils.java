package com.app.free.studio.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * The settings, read from the default preferences, and the bitmap helpers of the lock screen.
 */
public final class LockScreenUtils {

	/** Text sizes in sp, picked by index. */
	private static final int[] TEXT_SIZES = { 14, 16, 18, 20, 22 };

	/** The blur works on a copy this many times smaller, and the wallpaper stretches it back. */
	private static final int BLUR_SCALE = 4;
	private static final int BLUR_RADIUS = 3;

	private LockScreenUtils() {
	}

	public static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	/** 0 means no passcode; any other value guards the unlock with the PIN page. */
	public static int getSecureMode(Context context) {
		return getInt(context, "key_secure_mode", 0);
	}

	public static int getPagerMode(Context context) {
		return getInt(context, "key_pager_mode", 0);
	}

	public static boolean isTransparentStyle(Context context) {
		return getBoolean(context, "key_transparent_style", false);
	}

	public static int getWidgetId(Context context) {
		return getInt(context, "key_widget_id", 0);
	}

	public static int getSelectedWidgetId(Context context) {
		return getInt(context, "key_selected_widget_id", 0);
	}

	/** The flattened ComponentName of the widget's provider. */
	public static String getWidgetName(Context context) {
		return getString(context, "key_widget_name", "");
	}

	public static int getLockDelay(Context context) {
		return getInt(context, "key_lock_delay", 0);
	}

	public static int getAnimationType(Context context) {
		return getInt(context, "key_unlock_animation", 0);
	}

	public static String getStoredKey(Context context) {
		return getString(context, "key_license_key", "");
	}

	/** Opens the app of the widget's provider, from outside an activity. */
	public static Intent getWidgetIntent(Context context) {
		String packageName = ComponentName.unflattenFromString(getWidgetName(context)).getPackageName();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static int getLockTextRes(Context context) {
		return R.string.slide_to_unlock;
	}

	public static void applyTextSize(Context context, TextView view, String key, int defaultIndex) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZES[getInt(context, key, defaultIndex)]);
	}

	/** Devices without a menu key show navigation keys on the screen, which the lock screen hides. */
	public static boolean needsFullScreen(Context context) {
		return !ViewConfiguration.get(context).hasPermanentMenuKey();
	}

	public static void applyFullScreen(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/** NotificationListenerService exists from API 18; before it, an accessibility service listens. */
	public static boolean useNotificationListener() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isBlurSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/** A copy at the given size; the bitmap it is given is recycled. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** A blurred, smaller copy; the input stays as it is. */
	public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
		int width = Math.max(1, bitmap.getWidth() / BLUR_SCALE);
		int height = Math.max(1, bitmap.getHeight() / BLUR_SCALE);
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(blurred).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		int[] pixels = new int[width * height];
		int[] turned = new int[width * height];
		blurred.getPixels(pixels, 0, width, 0, 0, width, height);
		blurRows(pixels, turned, width, height);
		blurRows(turned, pixels, height, width);
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);
		return blurred;
	}

	/** Averages each pixel with its neighbours in the row and writes the result turned by 90 degrees. */
	private static void blurRows(int[] in, int[] out, int width, int height) {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = -BLUR_RADIUS; k <= BLUR_RADIUS; k++) {
					int color = in[y * width + Math.min(width - 1, Math.max(0, x + k))];
					a += color >>> 24;
					r += (color >> 16) & 0xff;
					g += (color >> 8) & 0xff;
					b += color & 0xff;
				}
				int n = 2 * BLUR_RADIUS + 1;
				out[x * height + y] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
