/*
 * Paints its text one character at a time, wrapping lines by measured width instead of drawing
 * through TextView's own layout, since super.onDraw is not called. The constructor reads
 * android:text plus size, colour, padding and margin values from a custom attribute namespace,
 * sets up one Paint, and fixes the line width from the screen width once. onDraw then places each
 * glyph, starts a new row on '\n' or when the next glyph does not fit, and sets the view height
 * from the number of rows used.
 */
package com.jalrera.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView2 extends TextView {

	// 显示的文本
	private String text;
	// 文本大小
	private float textSize;
	// 文本颜色
	private int textColor;
	// 距离左边的间隙
	private float paddingLeft;
	// 距离右边的间隙
	private float paddingRight;
	// 距离左边的外边距
	private float marginLeft;
	// 距离右边的外边距
	private float marginRight;

	/**
	 * Layouts must declare the custom attributes under this URI, or the defaults below apply.
	 */
	private final String namespace = "http://www.customtext.example/";

	private Paint paint1 = new Paint();

	private float textShowWidth; // 文本显示的宽度

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 32);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xff5f5f5f);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 25);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 25);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);

		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true); // 设置画笔抗锯齿功能
		// The context must be an Activity or the cast throws; a 1080-pixel-wide display with the
		// default paddings of 25 and no margins gives 1030 pixels per line.
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - paddingLeft - paddingRight - marginLeft - marginRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		text = this.getText().toString();
		if (text != null) {
			int i = 0;
			int row = 0;
			char[] textCharArray = text.toCharArray();
			float hasDrawed = 0;
			// Wraps when the width left is smaller than the glyph: with 300 per line, 290 used and
			// a 16-wide glyph, 10 < 16 starts a new row. The baseline of row r sits at textSize ×
			// (r + 1).
			while (i < textCharArray.length) {
				float width = paint1.measureText(textCharArray, i, 1);
				if (textCharArray[i] == '\n') {
					row ++;
					hasDrawed = 0;
					i ++;
					continue;
				}
				if ((textShowWidth - hasDrawed) < width) {
					row ++;
					hasDrawed = 0;
				}
				canvas.drawText(textCharArray, i, 1, paddingLeft + hasDrawed, textSize * (row + 1), paint1);
				i++;
				hasDrawed += width;
			}
			// The cast applies to textSize alone, so three rows at size 32 give 32 × 3 + 5 = 101.
			this.setHeight((int) textSize * (row + 1) + 5);
		}
	}


}
