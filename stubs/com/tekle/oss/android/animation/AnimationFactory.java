/*
 * Stand-in for AnimationFactory of the flip animation library com.tekle.oss.android.animation (not
 * served): builds the out/in animation pair of a card flip for a ViewAnimator, as scale-X
 * animations. The caller sets them on the ViewAnimator and switches its displayed child itself.
 */
package com.tekle.oss.android.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

public class AnimationFactory {

	/**
	 * LEFT_RIGHT folds the outgoing side towards its right edge and unfolds the incoming side from
	 * its left edge; RIGHT_LEFT goes the other way.
	 */
	public enum FlipDirection {
		LEFT_RIGHT,
		RIGHT_LEFT
	}

	/**
	 * Returns {out animation, in animation}. Each half runs for duration ms; the in animation starts
	 * when the out animation ends and keeps the incoming side folded until then. A null
	 * interpolator keeps the default one. The pivots are relative to the animated view, so
	 * fromView and toView are not read.
	 */
	public static Animation[] flipAnimation(View fromView, View toView, FlipDirection dir, long duration, Interpolator interpolator) {
		float outPivotX = (dir == FlipDirection.LEFT_RIGHT) ? 1.0f : 0.0f;
		float inPivotX = 1.0f - outPivotX;

		Animation outAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, outPivotX, Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation.setDuration(duration);

		Animation inAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, inPivotX, Animation.RELATIVE_TO_SELF, 0.5f);
		inAnimation.setDuration(duration);
		inAnimation.setStartOffset(duration);

		if (interpolator != null) {
			outAnimation.setInterpolator(interpolator);
			inAnimation.setInterpolator(interpolator);
		}

		return new Animation[] { outAnimation, inAnimation };
	}
}
