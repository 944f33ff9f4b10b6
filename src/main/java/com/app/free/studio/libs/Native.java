package com.app.free.studio.libs;

/**
 * The bridge to the app's native library libstudio.so, which holds the licence key. The library
 * does not ship with this project.
 */
public class Native {

	static {
		System.loadLibrary("studio");
	}

	public static native String getRealHelp();
}
