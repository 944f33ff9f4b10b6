package com.app.free.studio.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An animated effect that LiveView draws: each frame moves it on.
 */
public abstract class BaseEffectView {

	/** Milliseconds between two frames, set by each effect. */
	protected int frameInterval = 40;

	/** Draws the effect; with nextFrame it also moves on by one frame. */
	public abstract void draw(Canvas canvas, boolean nextFrame, Paint paint);

	public abstract void release();
}
