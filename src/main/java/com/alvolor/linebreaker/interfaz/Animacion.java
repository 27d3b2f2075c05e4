/*
 * Base for animated drawables. modo holds GROW, KEEP or DIE, starts at GROW, and creacion,
 * normalidad and destruccion switch it. Subclasses advance one step in evolucion and throw
 * AnimacionTerminada to be dropped from their CapaArray.
 */
package com.alvolor.linebreaker.interfaz;

public abstract class Animacion implements Pintable {
	
	// ADDONS VISUALES
	public static final int MAXGLOW=20; 
	//ESTADOS
	public static final int NONE=0;
	public static final int GROW=1; 
	public static final int KEEP=2; 
	public static final int DIE=3;
	
	//EVOLUCIONES
	public static final int GROWTH=2;	
	
	protected int modo = GROW;
	
	public abstract void evolucion() throws AnimacionTerminada;
	
	public synchronized void creacion() {
		modo = GROW;
	}
	
	public synchronized void destruccion() {		
		modo = DIE;
	}
	
	public void normalidad() {
		modo = KEEP;
	}
}
