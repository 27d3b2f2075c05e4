/*
 * Represents a player: name, colour, score and the list of live segments, with drawing, animation
 * steps and removal of cut lines all handed to its EmparejadorPintables. The score starts at -1.
 */
package com.alvolor.linebreaker.motor;

import android.graphics.Canvas;

import com.alvolor.linebreaker.interfaz.Utils;

import java.util.ArrayList;

import motor.Segmento;

public class Jugador {
	int mPoints;
	String mName;
	int mColor;
	EmparejadorPintables lineas;
	ArrayList<Segmento> segmentos;
	public Jugador(String n, int c){
		mName=n;
		mPoints=-1;
		mColor=c;
		lineas= new EmparejadorPintables(this);
		segmentos = new ArrayList<Segmento>();
	}
	
	public synchronized  int puntosSegmentos(){
		int total=0;
		for(Segmento seg:segmentos){
			total+=longitudAdaptada(seg);
		}
		return total;
	}
	
	/**
	 * Measures length as a fraction of the screen size times 1000. A horizontal line across the
	 * full width gives 1000, and a full-screen diagonal gives sqrt(2)*1000, which is 1414.
	 */
	public static int longitudAdaptada(Segmento seg){
		float x=(seg.x1-seg.x0)/Utils.ScreenX;
		float y=(seg.y1- seg.y0)/Utils.ScreenY;
		return (int)(1000*Math.sqrt((x*x)+(y*y)));
	}
	public synchronized void setPoints(int n){
		mPoints=n;
	}
	public synchronized int addPoints(int n){
		mPoints+=n;
		return mPoints;
	}
	void pintate(Canvas c){
		lineas.pintate(c);
	}
	void evolucion(){
		lineas.evolucion();
	}
	void matar(Segmento tmp, Segmento s){
		lineas.matar(tmp, s);
	}
	public int getColor() {
		return mColor;
	}
	public synchronized int getPoints() {
		return mPoints;
	}
	public String getName() {
		return mName;
	}
	public void setName(String n) {
		this.mName = n;
	}
	public synchronized void setColor(int i) {
		mColor=i;
	}
	
}
