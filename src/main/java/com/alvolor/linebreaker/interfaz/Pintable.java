/*
 * Single drawing method shared by animations, layers and the screen to paint onto a Canvas.
 */
package com.alvolor.linebreaker.interfaz;

import android.graphics.Canvas;

public interface Pintable {	
	public void pintate(Canvas c);
}
