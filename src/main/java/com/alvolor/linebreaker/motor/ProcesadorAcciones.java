package com.alvolor.linebreaker.motor;

import motor.Segmento;

/**
 * Recibe avisos del exterior (bien del usuario, bien por medio de la red)
 * y los envía al Motor.
 */
public class ProcesadorAcciones {
	Partida partida;

	ProcesadorAcciones(Partida partida){
		this.partida = partida;
	}

	public int lineaPintada(Segmento s){
		// Strokes drawn on this device are charged to slot 0, the local player.
		return partida.computarLinea(s, partida.jug[0]);
	}

	public int lineaRecibida(Segmento s,Jugador jugador){
		// Lines that arrive from the network name their own player.
		return partida.computarLinea(s,jugador);
	}

}
