/*
 * Whole screen made of layers: painting goes through them in queue order, so later layers draw
 * over earlier ones, and evolucion advances each layer in the same order.
 */
package com.alvolor.linebreaker.interfaz;

import android.graphics.Canvas;

import java.util.LinkedList;
import java.util.Queue;

public class Pantalla implements Pintable {
	Queue<CapaArray> capas = new LinkedList<CapaArray>();
	
	@Override
	public void pintate(Canvas c) {
		for (CapaArray capa : capas) {
			capa.pintate(c);
		}
		
	}
	
	public void evolucion() {
		for (CapaArray capa : capas) {
			capa.evolucion();
		}
		
	}
}
