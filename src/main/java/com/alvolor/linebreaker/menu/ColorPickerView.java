/*
 * Draws a band in the current colour above a grid of the twelve COLORES, laid out four cells per
 * row, and sizes itself to fit exactly that. When a finger lifts, it stores the colour of the
 * touched cell, if any, and then reports the current colour to the listener.
 */
package com.alvolor.linebreaker.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picker shown by ColorPickerDialog: a band with the current colour on top of a grid of colours.
 * Touching a cell picks its colour, and touching the band keeps the current one.
 */
public class ColorPickerView extends View {
	private static final int[] COLORES = { 0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF80FF00,
			0xFF00FF00, 0xFF00FF80, 0xFF00FFFF, 0xFF0080FF, 0xFF0000FF, 0xFF8000FF,
			0xFFFF00FF, 0xFFFFFFFF };
	private static final int COLUMNAS = 4;
	private static final int CELDA = 60;

	private OnColorChangedListener mListener;
	private int mColor;
	private Paint mPaint = new Paint();

	public ColorPickerView(Context c, OnColorChangedListener l, int color) {
		super(c);
		mListener = l;
		mColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is 4 × 60 = 240 px. The height is (12 / 4 + 1) × 60 = 240 px, where the extra
		// row is the band.
		setMeasuredDimension(COLUMNAS * CELDA, (COLORES.length / COLUMNAS + 1) * CELDA);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mColor);
		canvas.drawRect(0, 0, COLUMNAS * CELDA, CELDA, mPaint);
		for (int i = 0; i < COLORES.length; i++) {
			int x = (i % COLUMNAS) * CELDA;
			// The +1 moves the grid below the band. For example, index 5 is drawn at x 60, y 120.
			int y = (i / COLUMNAS + 1) * CELDA;
			mPaint.setColor(COLORES[i]);
			canvas.drawRect(x, y, x + CELDA, y + CELDA, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) event.getX() / CELDA;
			int fila = (int) event.getY() / CELDA;
			if (col >= 0 && col < COLUMNAS && fila > 0) {
				// Row 0 is the band, so grid rows start at 1. For example, a lift at (130, 70)
				// gives col 2 and fila 1, so index 2 is picked.
				int i = (fila - 1) * COLUMNAS + col;
				if (i < COLORES.length)
					mColor = COLORES[i];
			}
			// The listener is called on every lift, including one on the band or outside the grid;
			// in that case it gets the unchanged colour.
			mListener.colorChanged(mColor);
		}
		// Returning true claims the gesture, which is what lets the later ACTION_UP reach this
		// view.
		return true;
	}
}
