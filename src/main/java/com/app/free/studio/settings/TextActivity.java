package com.app.free.studio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.app.free.studio.lockscreen.R;
import com.app.free.studio.view.LockManagerView;

/**
 * One line of text: the emergency notice, or that the lock screen is protected by a passcode.
 */
public class TextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		boolean emergency = getIntent().hasExtra(LockManagerView.extraEmergency);
		text.setText(emergency ? R.string.emergency_notice : R.string.passcode_notice);
		text.setPadding(32, 32, 32, 32);
		setContentView(text);
	}
}
