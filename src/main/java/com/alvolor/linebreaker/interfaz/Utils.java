/*
 * Static helpers sharing screen size and pixel scale, random segment generation and a score-table
 * check.
 */
package com.alvolor.linebreaker.interfaz;

import android.util.Log;

import motor.Segmento;

public class Utils {
	
	public static float ScreenX=0;
	public static float ScreenY=0;
	public static int tamPixel;
	public static boolean animacion=false;
	
	/**
	 * Returns an int in [min, max), so max == min yields min (floor of 0), and max < min also
	 * returns min.
	 */
	public static int random(int min,int max) {
		if (max < min) return min;
		return ((int)Math.floor(Math.random()*(max-min)))+min;
	}
	
	/**
	 * Starts inside the middle 80% of the screen and ends anywhere on it. For example, with
	 * ScreenX 1000, x0 falls in [100, 900).
	 */
	public static Segmento random() {
		Segmento seg = new Segmento(
								random((int)(ScreenX*0.1),(int)(ScreenX*0.9)),
								random((int)(ScreenY*0.1),(int)(ScreenY*0.9)),
								random(0,(int)ScreenX),
								random(0,(int)ScreenY),
								-1
							);
		// Segments shorter than tamPixel*8 are retried by recursion until one is long enough.
		if (distancia(seg) < tamPixel*8) return random();
		return seg;
	}
	
	public static double distancia(Segmento seg) {
		return Math.sqrt(
				(seg.x1 - seg.x0)*(seg.x1 - seg.x0) 
				+
				(seg.y1 - seg.y0)*(seg.y1 - seg.y0)
				);
	}
	
	/**
	 * Parses lines of "name\tpoints" and returns whether the player named localpl has the highest
	 * score, ties included. For example, "a\t5\nb\t5" with localpl "a" gives true, and false is
	 * returned when localpl is absent.
	 */
	public static boolean analizar(String resultado, String localpl) {
		String lineas[]=resultado.split("\n");
		String player[]=new String[lineas.length];
		int puntos[]=new int[lineas.length];
		int maxpoints=0;
		for (int i=0;i<lineas.length;i++) {
			String tmp[]=lineas[i].split("\t");
			Log.d("HOLA","LINEA COMPLETA "+i+": "+tmp[0]+"->"+tmp[1]);
			player[i]=tmp[0];
			puntos[i]=Integer.parseInt(tmp[1]);
			if (puntos[i]>maxpoints)
				maxpoints=puntos[i];
		}
		Log.d("HOLA","MAXPOINTS="+maxpoints);
		for (int i=0;i<player.length;i++) {
			Log.d("HOLA","LOCAL="+localpl+". Reg"+i+"="+player[i]);
			if (player[i].equals(localpl)) {
				Log.d("HOLA","Mis puntos="+puntos[i]);
				return puntos[i]>=maxpoints;
			}
		}
		return false;
	}
}
