package com.app.free.studio.libs;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Animations that take a view off the screen or bring it back, telling the listener when each
 * starts and ends.
 */
public class ViewAnimator {

	private static final long DEFAULT_DURATION = 500L;

	public interface ViewAnimatorListener {
		void onAnimationStart(View view);

		void onAnimationEnd(View view);
	}

	private ViewAnimatorListener listener;

	public void setListener(ViewAnimatorListener listener) {
		this.listener = listener;
	}

	public void hide(View view, long duration, long delay) {
		play(view, duration, delay, ObjectAnimator.ofFloat(view, "alpha", 0));
	}

	public void show(View view, long duration, long delay) {
		play(view, duration, delay, ObjectAnimator.ofFloat(view, "alpha", 0, 1));
	}

	public void scaleOut(View view, long duration, long delay) {
		play(view, duration, delay, ObjectAnimator.ofFloat(view, "scaleX", 0), ObjectAnimator.ofFloat(view, "scaleY", 0));
	}

	public void flipOut(View view) {
		play(view, DEFAULT_DURATION, 0, ObjectAnimator.ofFloat(view, "rotationY", 90), ObjectAnimator.ofFloat(view, "alpha", 0));
	}

	/** Direction 0 slides the view off to the left, 1 to the right. */
	public void slideHorizontal(View view, long duration, int direction) {
		float distance = direction == 0 ? -view.getWidth() : view.getWidth();
		play(view, duration, 0, ObjectAnimator.ofFloat(view, "translationX", distance));
	}

	/** Direction 0 slides the view off the top, 1 off the bottom. */
	public void slideVertical(View view, long duration, int direction) {
		float distance = direction == 0 ? -view.getHeight() : view.getHeight();
		play(view, duration, 0, ObjectAnimator.ofFloat(view, "translationY", distance));
	}

	/** Direction 0 squeezes the view toward its top, 1 toward its bottom. */
	public void scaleVertical(View view, long duration, int direction) {
		ViewHelper.setPivotY(view, direction == 0 ? 0 : view.getHeight());
		play(view, duration, 0, ObjectAnimator.ofFloat(view, "scaleY", 0));
	}

	public void rotate(View view) {
		play(view, DEFAULT_DURATION, 0, ObjectAnimator.ofFloat(view, "rotation", 360), ObjectAnimator.ofFloat(view, "scaleX", 0),
				ObjectAnimator.ofFloat(view, "scaleY", 0));
	}

	private void play(final View view, long duration, long delay, Animator... animators) {
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart(view);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (listener != null) {
					listener.onAnimationEnd(view);
				}
			}
		});
		set.start();
	}
}
