package com.app.free.studio.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "slide to unlock" text, with a white shine that TextAnimator moves across it.
 */
public class SlideText extends TextView {

	private LinearGradient shine;
	private final Matrix shineMatrix = new Matrix();
	private float shineX;

	public SlideText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Gives the text its shine, in the current text colour, first placed left of the text. */
	public void start() {
		int width = Math.max(1, getWidth());
		int color = getCurrentTextColor();
		shine = new LinearGradient(-width, 0, 0, 0, new int[] { color, Color.WHITE, color }, new float[] { 0, 0.5f, 1 },
				Shader.TileMode.CLAMP);
		getPaint().setShader(shine);
		shineX = 0;
		invalidate();
	}

	/** Moves the shine one step to the right; past the end it starts again on the left. */
	void step() {
		if (shine == null) {
			return;
		}
		if (getWidth() > 0 && shineX > 2 * getWidth()) {
			shineX = 0;
		}
		shineX += Math.max(1, getWidth()) / 16f;
		shineMatrix.setTranslate(shineX, 0);
		shine.setLocalMatrix(shineMatrix);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (shine != null) {
			start();
		}
	}
}
