package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreenUtils;

/**
 * Shows the live effect chosen by key_live_effect: 0 none, 1 snow, 2 twinkling stars.
 */
public class LiveView extends View {

	private BaseEffectView effect;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private boolean animating;
	private long lastFrame;

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int effectType = LockScreenUtils.getInt(context, "key_live_effect", 0);
		if (effectType == 1) {
			effect = new SnowEffectView(context, effectType);
		} else if (effectType == 2) {
			effect = new TwinkleStarView(context, effectType);
		}
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (effect == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		boolean nextFrame = animating && now - lastFrame >= effect.frameInterval;
		if (nextFrame) {
			lastFrame = now;
		}
		effect.draw(canvas, nextFrame, paint);
		if (animating) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (effect != null) {
			effect.release();
			effect = null;
		}
	}
}
