/*
 * Base layer that can be painted; its evolucion does nothing unless a subclass overrides it.
 */
package com.alvolor.linebreaker.interfaz;

public abstract class Capa implements Pintable{

	public Capa() {
		super();
	}

	public void evolucion() {
	}

}
