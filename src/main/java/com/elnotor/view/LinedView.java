/*
 * Draws evenly spaced horizontal lines across the view's full width, like ruled paper. The line
 * colour and spacing come from styled XML attributes read once, at construction. onDraw then
 * strokes one line per spacing step, down to the view's height.
 */
package com.elnotor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import ru.nortevel.coral.R;

public class LinedView extends View {
	
	private int mLinedSpace;
	private Paint mPaint;
	
	public LinedView(Context context) {
		super(context);		
	}
	
	public LinedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs, 0);
	}
	
	public LinedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs, defStyle);
	}
	
	protected void initialize(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(
        		attrs, R.styleable.LinedViewOptions);        
        int lineColor = a.getColor(R.styleable.LinedViewOptions_lined_color, Color.TRANSPARENT);
        // Spacing is in pixels. The default of 0 turns drawing off, and it also stays 0 when the
        // one-argument constructor skips initialize.
        mLinedSpace = a.getDimensionPixelSize(R.styleable.LinedViewOptions_lined_space, 0);
        a.recycle();
        
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(lineColor);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mLinedSpace != 0) {
			Paint p = this.mPaint;			
			int w = getWidth();
			int h = getHeight();		
			// The first line sits one step below the top, not at y = 0. For example, with spacing
			// 20 and height 70, lines fall at 20, 40 and 60.
			int y = mLinedSpace;
			while (y < h) {				
				canvas.drawLine(0, y, w, y, p);		    
			    y += mLinedSpace;
			}
		}
	}

}
