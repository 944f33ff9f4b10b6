package com.app.free.studio.ui;

import android.os.Handler;

/**
 * Moves the shine of a SlideText on a timer while started.
 */
public class TextAnimator {

	private static final long STEP_DELAY = 50;

	private final Handler handler = new Handler();
	private SlideText text;
	private boolean released;

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			text.step();
			handler.postDelayed(this, STEP_DELAY);
		}
	};

	public void start(SlideText text) {
		stop(text);
		if (!released) {
			this.text = text;
			handler.postDelayed(stepRunnable, STEP_DELAY);
		}
	}

	public void stop(SlideText text) {
		handler.removeCallbacks(stepRunnable);
	}

	public void release() {
		released = true;
		handler.removeCallbacks(stepRunnable);
	}
}
