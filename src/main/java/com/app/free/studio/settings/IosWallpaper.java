package com.app.free.studio.settings;

import com.app.free.studio.lockscreen.R;

/**
 * The bundled wallpapers, indexed by key_set_wallpaper.
 */
public class IosWallpaper {

	public static final int[] wallpaperIds = { R.raw.wallpaper_0, R.raw.wallpaper_1 };
}
