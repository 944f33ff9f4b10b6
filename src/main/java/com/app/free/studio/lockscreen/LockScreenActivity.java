package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.free.studio.view.LockManagerView;

/**
 * The start: shows the lock screen and closes when it unlocks.
 */
public class LockScreenActivity extends Activity implements UnlockCallback {

	private LockManagerView lockView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lockView = (LockManagerView) getLayoutInflater().inflate(R.layout.lock_screen, null);
		lockView.setUnlockCallback(this);
		setContentView(lockView);
	}

	@Override
	public void dismiss() {
		finish();
	}

	@Override
	public void onUnlockStart() {
		// The lock screen view runs its own unlock animation; the window needs nothing before it.
	}

	@Override
	public View getUnlockView() {
		return lockView;
	}
}
