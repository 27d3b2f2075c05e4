/*
 * Background layer that spawns ripple points at random spots on an 800 by 480 area, retires the
 * oldest one on a fixed frame count, and steps and draws both the live and the dying points.
 * evolucion and pintate are synchronized on the layer, so a paint never walks the queues while a
 * step is adding or removing points.
 */
package com.alvolor.linebreaker.interfaz.capas;

import android.graphics.Canvas;
import android.graphics.Color;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.CapaArray;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.interfaz.punto.EfectoOnda;
import com.alvolor.linebreaker.interfaz.punto.PuntoAnimado;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class CapaAleatoria extends CapaArray {
	public final float HEIGHT = 480.0f;
	public final float WIDTH = 800.0f;

	/**
	 * Points still growing, oldest at the head; muertos holds points already told to die until
	 * their fade ends.
	 */
	Queue<PuntoAnimado> puntos;
	Queue<PuntoAnimado> muertos;
	int cont;
	int contMatar;
	int mUmbral;
	
	public CapaAleatoria(int umbral) {
		this.mUmbral = umbral;
		cont = 0;
		contMatar = 0;
		puntos = new LinkedList<PuntoAnimado>();
		muertos = new LinkedList<PuntoAnimado>();
	}

	@Override
	public synchronized void evolucion() {
		cont++;
		if (Utils.random(0,cont)>mUmbral) {
			puntos.add(new EfectoOnda((float) Math.random() * WIDTH, (float) Math
					.random() * HEIGHT, -1));
			cont = 0;
		}
		PuntoAnimado p;
		contMatar++; 
		// Fires once every mUmbral*2+1 frames; with mUmbral 10 the oldest point is retired on the
		// 21st.
		if (contMatar>mUmbral*2) {
			p = puntos.poll();
			if (p!=null) {
				p.destruccion();
				muertos.add(p);
			}
			contMatar = 0;
		}

		Iterator<PuntoAnimado> it = puntos.iterator();
		p=null;
		while (it.hasNext()){
			try {
				p = it.next();
				p.evolucion();
			} catch (AnimacionTerminada t) {
				it.remove();
			}
		}
		it = muertos.iterator();
		while (it.hasNext()){
			try {
				p = it.next();
				p.evolucion();
			} catch (AnimacionTerminada t) {
				it.remove();
			}
		}
	}

	@Override
	public synchronized void pintate(Canvas c) {
		c.drawColor(Color.GRAY);
		Iterator<PuntoAnimado> it = puntos.iterator();
		while (it.hasNext()){
			it.next().pintate(c);
		}
		it = muertos.iterator();
		while (it.hasNext()){
			it.next().pintate(c);
		}
	}

}
