package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreenUtils;

public final class FontHelper {

	private FontHelper() {
	}

	/** Sets the font family stored at key; an empty name leaves the view's font. */
	public static void applyFont(Context context, String key, TextView view, boolean bold) {
		String family = LockScreenUtils.getString(context, key, "");
		if (!"".equals(family)) {
			view.setTypeface(Typeface.create(family, bold ? Typeface.BOLD : Typeface.NORMAL));
		}
	}
}
