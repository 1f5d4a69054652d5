/*
 * Animates a view's layout height on each frame by moving linearly from startHeight toward
 * endHeight, writing the result into the view's layout params and requesting a new layout pass.
 */
package com.seltavik.ld.lang.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation {

	private float endHeight;
	private float initialValue;
	private float startHeight;
	private float finalValue;
	private View view;
	private boolean isExpanding = true;

	public HeightAnimation(View v, float viewHeight, float startHeight,
			float targetHeight, float toHeight, boolean isExpand) {
		this.endHeight = toHeight;
		this.initialValue = targetHeight;
		this.startHeight = startHeight;
		this.finalValue = viewHeight;
		this.view = v;
		this.isExpanding = isExpand;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		float height;
		if (isExpanding) {
			height = startHeight
					+ (endHeight - startHeight) * interpolatedTime;

		} else {
			height = startHeight
					+ (endHeight - startHeight) * interpolatedTime;

		}

		// With startHeight 100, endHeight 300 and interpolatedTime 0.5 the height is 200. The cast
		// truncates, so 150.7 becomes 150, and the view must already have layout params.
		view.getLayoutParams().height = (int) height;
		view.requestLayout();
	}
}
