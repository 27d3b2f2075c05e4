/*
 * Layer holding a queue of animations, painted and advanced in insertion order. Every method locks
 * the layer, so adding or removing from another thread cannot interleave with a paint or evolution
 * pass.
 */
package com.alvolor.linebreaker.interfaz;

import android.graphics.Canvas;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class CapaArray extends Capa {
	
	Queue<Animacion> mPint = new LinkedList<Animacion>();

	public synchronized void add(Animacion animacion) {
		mPint.add(animacion);
	}

	@Override
	public synchronized void pintate(Canvas c) {
		for (Animacion pun : mPint) {
			pun.pintate(c);			
		}
	}
	
	@Override
	public synchronized void evolucion() {
		// An explicit iterator is used so that finished animations can be removed during the pass.
		Iterator<Animacion> it = mPint.iterator();
		while (it.hasNext()) {
			Animacion an = it.next();
			try {				
				an.evolucion();
			} catch (AnimacionTerminada e) {
				// removed through the iterator to keep iterating safely
				it.remove();
			}
		}
	}
	
	public synchronized void borra(Animacion animacion) {
		mPint.remove(animacion);
	}
}
