/*
 * Base for point animations, holding the position and colour that subclasses draw with.
 */
package com.alvolor.linebreaker.interfaz.punto;

import com.alvolor.linebreaker.interfaz.Animacion;

public abstract class PuntoAnimado extends Animacion {
	public float x, y;
	public int mColor;

	PuntoAnimado(float _x, float _y, int color) {
		this.x = _x;
		this.y = _y;
		this.mColor = color;
	}

}
