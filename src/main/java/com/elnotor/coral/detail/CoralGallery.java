/*
 * Gallery that clamps horizontal fling speed to the range -1200 to 1200 before the standard fling
 * handling runs; a fling at 3000 is treated as 1200, and vertical speed passes through unchanged.
 */
package com.elnotor.coral.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CoralGallery extends Gallery {

	public CoralGallery(Context context) {
		super(context);
	}

	public CoralGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoralGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if (velocityX > 2 * 600) {
			velocityX = 2 * 600;
		} else if (velocityX < -2 * 600) {
			velocityX = -2 * 600;
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}
	
}
