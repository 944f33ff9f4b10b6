package com.app.free.studio.lockscreen;

import android.view.View;

/**
 * What the lock screen view asks of the window that shows it when it unlocks.
 */
public interface UnlockCallback {

	void dismiss();

	void onUnlockStart();

	View getUnlockView();
}
