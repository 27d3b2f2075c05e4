/*
 * Declares what a game transport provides: connecting, sending segments, scores and close
 * messages, plus callbacks for incoming segments, joining or leaving players, scores, closes and
 * errors. ComunicacionBluetooth implements it over one Bluetooth socket.
 */
package com.alvolor.linebreaker.comunicaciones;

import motor.Segmento;

public interface InterfazComunicacion 
{
	public void conectarConPartida(String jugador, String ipRemota, int jugadoresClaseRemota)  throws Exception;
	public void enviarSegmento(Segmento seg) throws Exception;
	public void cerrarPartida() throws Exception;
	public void recibirSegmento(String jugador, Segmento segmento);
	public void recibirNuevoJugador(String jugador);
	public void recibirJugadorBorrado(String jugador);
	public void recibirPuntuacionJugador(String jugador, int puntos);
	public void errorEnLibreria(String error);
	public void enviarPuntuacion(String jug, int punt) throws Exception;
	public void cerrarPartidaBien(String s) throws Exception;
	public void partidaBienCerrada(String s);
	public void matame();
}
