package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.lockscreen.R;

/**
 * The PIN page: a keypad, a row of dots for the digits typed, and an Emergency key. The PIN is
 * checked once as many digits are typed as it has.
 */
public class PasswordView extends LinearLayout implements View.OnClickListener {

	private static final String EMERGENCY = "emergency";
	private static final String DELETE = "delete";
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", EMERGENCY, "0", DELETE };

	private final StringBuilder typed = new StringBuilder();
	private final TextView message;
	private final TextView dots;
	private LockManagerView callback;
	private boolean cameraMode;
	private boolean showing;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		message = addText(context, 18);
		message.setText(R.string.enter_passcode);
		dots = addText(context, 28);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				row = new LinearLayout(context);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			Button key = new Button(context);
			key.setTag(KEYS[i]);
			key.setAllCaps(false);
			if (EMERGENCY.equals(KEYS[i])) {
				key.setText(R.string.emergency);
			} else if (DELETE.equals(KEYS[i])) {
				key.setText(R.string.delete);
			} else {
				key.setText(KEYS[i]);
			}
			key.setOnClickListener(this);
			row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		showDots(LockScreenUtils.getString(context, "key_password", ""));
	}

	private TextView addText(Context context, int size) {
		TextView text = new TextView(context);
		text.setTextColor(Color.WHITE);
		text.setTextSize(size);
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return text;
	}

	public void setCallback(LockManagerView callback) {
		this.callback = callback;
	}

	/** In camera mode the right PIN starts the camera. */
	public void setCameraMode(boolean cameraMode) {
		this.cameraMode = cameraMode;
	}

	/** Showing means a notification was tapped: the right PIN opens it. */
	public void setShowing(boolean showing) {
		this.showing = showing;
	}

	@Override
	public void onClick(View key) {
		String value = (String) key.getTag();
		String password = LockScreenUtils.getString(getContext(), "key_password", "");
		if (EMERGENCY.equals(value)) {
			callback.openTextScreen(true);
		} else if (DELETE.equals(value)) {
			if (typed.length() > 0) {
				typed.deleteCharAt(typed.length() - 1);
			}
		} else {
			typed.append(value);
			if (typed.length() >= password.length()) {
				check(password);
			}
		}
		showDots(password);
	}

	private void check(String password) {
		boolean right = password.contentEquals(typed);
		typed.setLength(0);
		if (right) {
			message.setText(R.string.enter_passcode);
			if (cameraMode) {
				callback.launchCamera(null);
				callback.playUnlockAnimation();
			} else if (showing) {
				callback.launchSelectedItem();
			} else {
				callback.playUnlockAnimation();
			}
		} else {
			message.setText(R.string.wrong_passcode);
			if (LockScreenUtils.getBoolean(getContext(), "enable_vibtate", true)) {
				((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
			}
		}
	}

	/** A filled dot for each digit typed, an open one for each still to type. */
	private void showDots(String password) {
		int length = Math.max(typed.length(), password.length());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(i < typed.length() ? '\u25CF' : '\u25CB');
		}
		dots.setText(text);
	}
}
