package com.alvolor.linebreaker.motor;

import com.alvolor.linebreaker.interfaz.linea.LineaExplosiva;

import java.util.ArrayList;
import java.util.List;

import motor.Segmento;

/** Looks at the white lines of a survival game, and lays some where a test needs them. */
public class Lineas {
	public static List<Segmento> vivas(PartidaSurvival p) {
		synchronized (p) {
			return new ArrayList<Segmento>(p.mSegmentos);
		}
	}

	public static void poner(PartidaSurvival p, Segmento s) {
		synchronized (p) {
			p.mSegmentos.add(s);
			p.mLineasVisibles.add(new LineaExplosiva(s, PartidaSurvival.MSECPORLINEA));
		}
	}
}
