/*
 * Layer that fills the whole canvas with the one colour given at construction on every paint.
 */
package com.alvolor.linebreaker.interfaz.capas;

import android.graphics.Canvas;

import com.alvolor.linebreaker.interfaz.Capa;

public class CapaPlana extends Capa {
	
	int mColor;
	
	public CapaPlana(int color) {
		mColor = color;
	}
	
	@Override
	public void pintate(Canvas c) {
		c.drawColor(mColor);
	}
}
