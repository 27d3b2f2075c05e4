/*
 * Base for line animations holding the segment and its colour; destruccion(Segmento) ignores its
 * argument and starts the plain death.
 */
package com.alvolor.linebreaker.interfaz.linea;

import com.alvolor.linebreaker.interfaz.Animacion;

import motor.Segmento;

public abstract class LineaAnimada extends Animacion {
	
	public int mColor;

	public Segmento mSegm;
	LineaAnimada(Segmento orig, int color) {
		this.mSegm = orig;
		this.mColor = color;
	}
	
	public void destruccion(Segmento linea) {
		super.destruccion();
	}
}
