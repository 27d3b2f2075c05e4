/*
 * Checked exception that an animation throws from evolucion to have CapaArray remove it.
 */
package com.alvolor.linebreaker.interfaz;

public class AnimacionTerminada extends Exception {
	private static final long serialVersionUID = -8756394969796261033L;
	
}
