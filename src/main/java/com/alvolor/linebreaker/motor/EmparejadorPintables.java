/*
 * Keeps one player's line animations. Live segments map to their EfectoGlow in link, while
 * destroyed lines and lines that died on creation sit in lin_libres. Those keep animating until
 * their evolucion throws AnimacionTerminada, and then they are removed. Drawing paints the dying
 * lines first and the live ones over them.
 */
package com.alvolor.linebreaker.motor;

import android.graphics.Canvas;
import android.util.Log;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.linea.EfectoGlow;
import com.alvolor.linebreaker.interfaz.linea.LineaAnimada;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import motor.Segmento;

public class EmparejadorPintables {

	Jugador player;
	ArrayList<LineaAnimada> lin_libres = new ArrayList<LineaAnimada>();
	Hashtable<Segmento, LineaAnimada> link;
	
	/**
	 * Scratch list of finished animations; they are removed after the loop so lin_libres is not
	 * changed while its iterator is running.
	 */
	LinkedList<LineaAnimada> lista=null;
	EmparejadorPintables(Jugador j){
		player=j;
		link = new Hashtable<Segmento, LineaAnimada>(40);
		lista= new LinkedList<LineaAnimada>();
	}
	/**
	 * tmp is the player's segment being cut and s is the cutter, passed on for the destruction
	 * animation; returns null when tmp has no animation.
	 */
	LineaAnimada matar(Segmento tmp, Segmento s){
		LineaAnimada result = link.get(tmp);
		if(result==null)
			return null;
		link.remove(tmp);
		result.destruccion(s);
		lin_libres.add(result);
		return result;
	}
	
	LineaAnimada getLineaAnimada(Segmento s){
		LineaAnimada result = link.get(s);
		return result;
	}
	
	/**
	 * A line that cut something is never registered as live and only plays its destruction
	 * animation.
	 */
	void lineaMuerta(Segmento s){
		LineaAnimada nueva = new EfectoGlow(s, player.mColor);
		nueva.destruccion();
		lin_libres.add(nueva);
	}
	
	/**
	 * Registers the segment both for drawing and in the player's segmentos list, which Motor tests
	 * for cuts.
	 */
	void nuevaLinea(Segmento s){
		LineaAnimada nueva= new EfectoGlow(s, player.mColor);
		link.put(s, nueva);
		player.segmentos.add(s);
	}

	void pintate(Canvas c){
		Enumeration<LineaAnimada> en = link.elements();
		for(LineaAnimada lin: lin_libres){
			lin.pintate(c);
		}
		while(en.hasMoreElements()){
			en.nextElement().pintate(c);
		}
	}
	
	void evolucion(){
		Enumeration<LineaAnimada> en = link.elements();
		LineaAnimada lin=null;
		while(en.hasMoreElements()){
			try{lin=en.nextElement();
				lin.evolucion();
			}
			catch(AnimacionTerminada a){
				Log.e("HOLA","Estado inconsistente... Linea "+lin.mSegm);
			}
		}
		Iterator<LineaAnimada> it=lin_libres.iterator();
		while(it.hasNext()){
			LineaAnimada lin1 = it.next();
			try{lin1.evolucion();}
			catch(AnimacionTerminada a){
				lista.add(lin1);
			}
		}
		for(LineaAnimada linea:lista){
			lin_libres.remove(linea);
		}
		lista.clear();
	}
}
