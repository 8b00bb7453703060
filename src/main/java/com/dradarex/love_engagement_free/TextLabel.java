/*
 * Draws one line of text on a canvas at posX, posY, keeping the text in a TextView and its size
 * and colour in a Paint.
 */
package com.dradarex.love_engagement_free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public class TextLabel {

	public int posX;
	public int posY;
	private Paint textPaint;
	private TextView textView;
	private Context context;

	public TextLabel(Context cc){

		context = cc;
		textView = new TextView(context);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);

	}

	public void setLabelSize(int textSize) {
		textPaint.setTextSize(textSize);
	}

	public void drawLabel(Canvas canvas) {

		String line1StringBuf = "" + textView.getText();

		// drawText takes a baseline, so adding the text size puts posY near the top of the text.
		canvas.drawText(line1StringBuf, posX, posY + textPaint.getTextSize(), textPaint);

	}

	public void setLabelText(String message_) {

		textView.setText(message_);

	}

	public void setLabelColor(int color) {

		textPaint.setColor(color);

	}

}
