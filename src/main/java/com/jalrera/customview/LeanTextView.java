/*
 * Draws its text rotated 45 degrees counterclockwise around the view's centre.
 */
package com.jalrera.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倾斜显示的TextView，用于项目详情右上角三角形中的年化利率
 */
public class LeanTextView extends TextView {

	/** 逆时针倾斜角度 */
	private static final float DEGREES = -45;

	public LeanTextView(Context context) {
		super(context);
	}

	public LeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving and restoring around the rotation limits it to this view's own drawing and does
		// not tilt anything drawn later on the shared canvas.
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
