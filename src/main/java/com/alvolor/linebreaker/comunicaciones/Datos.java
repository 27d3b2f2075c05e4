/*
 * Holds one segment together with a player's name and a point count.
 */
package com.alvolor.linebreaker.comunicaciones;

import motor.Segmento;

public class Datos 
{
	public Segmento segmento;
	public String jugador;
	public int puntos;
	public Datos(Segmento s, String j, int p)
	{
		segmento = s;
		jugador = j;
		puntos = p;
	}
}
