/*
 * Draws a canvas button from up to nine bitmap frames, each decoded from a resource and scaled to
 * the button's fixed size, with one, two or three centred text lines on top. The constructor fills
 * frame 0 and setFrame fills the other slots; draw paints the frame its caller names and then the
 * label layout chosen by the last setLabel, setTwoLabels or setThreeLabels call. checkHit sets the
 * pressed flag from a touch point and release clears it; while pressed, the bitmap and all text
 * are drawn 4 pixels right and down. Label positions are always measured against frame 0's size.
 */
package com.dradarex.love_engagement_free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ButtonSprite {
	
	public int posX;
	public int posY;
	private int width;
	private int height;
	private boolean pressed;
	private Paint bitmapPaint;
	private Paint line1Paint;
	private Paint line2Paint;
	private Paint line3Paint;
	private Bitmap[] frames;
	private String line1;
	private String line2;
	private String line3;
	/**
	 * Selects the label layout draw uses: 1, 2 or 3 lines; the default 0 draws no text.
	 */
	private int labelMode;
	private int frame; // current animation frame
	private Context context;
	public ButtonSprite(Context cc, int resource, int width_, int height_){

		frame = 0;

		line3 = "";

		context = cc;

		// Slots 0 to 8 exist; draw and setFrame index this array directly, so a slot must be
		// filled before draw is asked for it.
		frames = new Bitmap[9];

		bitmapPaint = new Paint();
		bitmapPaint.setColor(Color.WHITE);

		line1Paint = new Paint();
		line1Paint.setColor(Color.BLACK);
		line1Paint.setTextSize(30);
		line1Paint.setAntiAlias(true);

		line2Paint = new Paint();
		line2Paint.setColor(Color.BLACK);
		line2Paint.setTextSize(30);
		line2Paint.setAntiAlias(true);

		line3Paint = new Paint();
		line3Paint.setColor(Color.BLACK);
		line3Paint.setTextSize(30);
		line3Paint.setAntiAlias(true);

		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resource);

		frames[0] = scaleBitmap(tempBitmap, width_, height_);

		frame = 0;

		// The decoded source is recycled once the scaled copy exists; the copy does not depend on
		// it. When nothing is scaled, createBitmap hands back the source itself, which is kept.
		if (frames[0] != tempBitmap) {
			tempBitmap.recycle();
		}

		width = width_;
		height = height_;

	}
	
	/**
	 * Scales the whole source by separate x and y factors, e.g. 100x50 to 200x80 gives factors 2.0
	 * and 1.6; the false flag turns off bilinear filtering.
	 */
	private Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
		//get the original width and height
		int width = bitmapToScale.getWidth();
		int height = bitmapToScale.getHeight();
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bitmap
		matrix.postScale(((float)newWidth / width), ((float)newHeight/height));

		// recreate the new Bitmap and set it back
		return Bitmap.createBitmap(bitmapToScale, 0, 0,  width, height, matrix, false);
	}

	public int getWidth() {
		return width;
	}

	public void setLabelSize(int textSize) {
		line1Paint.setTextSize(textSize);
		line2Paint.setTextSize(textSize);
		line3Paint.setTextSize(textSize);
	}

	/**
	 * Decodes the resource, scales it to the size fixed in the constructor and stores it at slot
	 * n, which must be below 9. The frame field is updated, but draw takes its frame index from
	 * its caller.
	 */
	public void setFrame(int n, int resource) {
		Bitmap tempBitmap = BitmapFactory.decodeResource(context.getResources(), resource);
		frames[n] = scaleBitmap(tempBitmap, width, height);
		frame = n;
		if (frames[n] != tempBitmap) {
			tempBitmap.recycle();
		}
	}

	public void drawSingleLabel(Canvas canvas) {
		String line1StringBuf = "" + line1;
		Rect measureRect = new Rect();
		line1Paint.getTextBounds(line1StringBuf, 0, line1StringBuf.length(), measureRect);

		// drawText takes a baseline, so adding the text height before halving centres the text
		// box; e.g. a 200x80 frame and 60x20 bounds give baseline 50 and left 70.
		int lineTop = ((frames[0].getHeight() + measureRect.height()) / 2);
		int lineLeft = (frames[0].getWidth() - measureRect.width()) / 2;

		if (pressed == true) {
			canvas.drawText(line1StringBuf, lineLeft + (posX + 4), lineTop + (posY + 4), line1Paint);
		}
		else {
			canvas.drawText(line1StringBuf, lineLeft + posX, lineTop + posY, line1Paint);
		}
	}

	public void draw(Canvas canvas, int animationFrame) {
		// a pressed button is drawn shifted by 4 pixels
		if (pressed == true) {
			canvas.drawBitmap(frames[animationFrame], posX + 4, posY + 4, bitmapPaint);
		}
		else {
			canvas.drawBitmap(frames[animationFrame], posX, posY, bitmapPaint);
		}
		// The modes are exclusive values, so one label layout or none is drawn.
		if (labelMode == 1) {
			drawSingleLabel(canvas);
		}
		if (labelMode == 2) {
			drawDoubleLabel(canvas);
		}
		if (labelMode == 3) {
			drawTripleLabel(canvas);
		}
	}

	public void setLabel(String label) {
		labelMode = 1;
		// Prefixing an empty string turns a null label into the text null; the unused lines are
		// blanked.
		line1 = "" + label;
		line2 = "";
		line3 = "";
	}

	public void setTwoLabels(String label1, String label2) {
		labelMode = 2;
		line1 = "" + label1;
		line2 = "" + label2;
		line3 = "";
	}

	public void setThreeLabels(String label1, String label2, String label3) {
		labelMode = 3;
		line1 = "" + label1;
		line2 = "" + label2;
		line3 = "" + label3;
	}

	public int getHeight() {
		return height;
	}

	public void setLabelColor(int color) {
		line1Paint.setColor(color);
		line2Paint.setColor(color);
		line3Paint.setColor(color);
	}

	/**
	 * Strict comparisons leave the border out: with posX 10 and width 100, x values 11 to 109 hit.
	 * A miss clears pressed, so a touch outside also undoes an earlier press.
	 */
	public void checkHit(int hitx, int hity) {

		boolean possibleHit = false;

		if ((hitx > posX) && (hitx < (posX + this.getWidth()))) {
			if ((hity > posY) && (hity < (posY + this.getHeight()))) {
				possibleHit = true;
			}
		}
		if (possibleHit == true) {
			pressed = true;
		}
		else {
			pressed = false;
		}

	}

	public void drawDoubleLabel(Canvas canvas) {
		String line1StringBuf = "" + line1;
		String line2StringBuf = "" + line2;

		Rect measureRect1 = new Rect();
		line1Paint.getTextBounds(line1StringBuf, 0, line1StringBuf.length(), measureRect1);
		Rect measureRect2 = new Rect();
		line2Paint.getTextBounds(line2StringBuf, 0, line2StringBuf.length(), measureRect2);

		int line1Top = ((frames[0].getHeight() - measureRect1.height() / 2) / 2);
		int line1Left = (frames[0].getWidth() - measureRect1.width()) / 2;

		int line2Top = ((frames[0].getHeight() + measureRect2.height() * 2 + 4) / 2);
		int line2Left = (frames[0].getWidth() - measureRect2.width()) / 2;

		if (pressed == true) {
			canvas.drawText(line1StringBuf, line1Left + (posX + 4), line1Top + (posY + 4), line1Paint);
			canvas.drawText(line2StringBuf, line2Left + (posX + 4), line2Top + (posY + 4), line2Paint);
		}
		else {
			canvas.drawText(line1StringBuf, line1Left + posX, line1Top + posY, line1Paint);
			canvas.drawText(line2StringBuf, line2Left + posX, line2Top + posY, line2Paint);
		}
	}

	public void drawTripleLabel(Canvas canvas) {
		String line1StringBuf = "" + line1;
		String line2StringBuf = "" + line2;
		String line3StringBuf = "" + line3;

		Rect measureRect1 = new Rect();
		line1Paint.getTextBounds(line1StringBuf, 0, line1StringBuf.length(), measureRect1);
		Rect measureRect2 = new Rect();
		line2Paint.getTextBounds(line2StringBuf, 0, line2StringBuf.length(), measureRect2);
		Rect measureRect3 = new Rect();
		line3Paint.getTextBounds(line3StringBuf, 0, line3StringBuf.length(), measureRect3);

		// With a frame 80 high and 20-pixel text on each line, the three baselines land at 28, 50
		// and 74.
		int line1Top = ((frames[0].getHeight() - measureRect1.height() - 4) / 2);
		int line1Left = (frames[0].getWidth() - measureRect1.width()) / 2;

		int line2Top = ((frames[0].getHeight() + measureRect2.height()) / 2);
		int line2Left = (frames[0].getWidth() - measureRect2.width()) / 2;

		int line3Top = ((frames[0].getHeight() + measureRect3.height() * 3 + 8) / 2);
		int line3Left = (frames[0].getWidth() - measureRect3.width()) / 2;

		if (pressed == true) {
			canvas.drawText(line1StringBuf, line1Left + (posX + 4), line1Top + (posY + 4), line1Paint);
			canvas.drawText(line2StringBuf, line2Left + (posX + 4), line2Top + (posY + 4), line2Paint);
			canvas.drawText(line3StringBuf, line3Left + (posX + 4), line3Top + (posY + 4), line3Paint);
		}
		else {
			canvas.drawText(line1StringBuf, line1Left + posX, line1Top + posY, line1Paint);
			canvas.drawText(line2StringBuf, line2Left + posX, line2Top + posY, line2Paint);
			canvas.drawText(line3StringBuf, line3Left + posX, line3Top + posY, line3Paint);
		}
	}

	public boolean isPressed() {
		return pressed;
	}

	/**
	 * Clears the pressed state without a hit test, e.g. when the touch ends.
	 */
	public void release() {

		pressed = false;

	}

}
