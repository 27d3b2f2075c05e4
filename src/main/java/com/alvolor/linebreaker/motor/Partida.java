package com.alvolor.linebreaker.motor;

import android.graphics.Canvas;
import android.util.Log;

import motor.Segmento;

/**
 * Estructura principal de todo el juego. Contiene una referencia a todos los
 * jugadores de la partida y se comunica con el procesador de acciones y con
 * el motor.
 */
public class Partida {
	int ocupado;
	Jugador[] jug;
	int total;
	private  ProcesadorAcciones proc;
	private  Motor motor;

	/**
	 * Slot 0 always holds the local player; numJugadores is the table size, and the other slots
	 * are filled in arrival order by recibirRival.
	 */
	public Partida(Jugador local,int numJugadores){
		
		jug = new Jugador[numJugadores];
		jug[0] = local;
		ocupado = 1;
		total = numJugadores;
		motor = null;
	}

	public boolean recibirRival(Jugador v){
		boolean aceptado = false;
		// A rival is refused once all numJugadores slots are taken, and the array is left
		// unchanged.
		if(ocupado < total){
			jug[ocupado] = v;
			ocupado++;
			aceptado = true;
		}
		return aceptado;
	}

	//Cuando ya voy a jugar con quien tengo aparejado
	public void empezarPartida(){

		// This loops over total, not ocupado, so every slot must hold a player before the game
		// starts, or setPoints is called on null.
		for(int i=0;i<total;i++){
			jug[i].setPoints(0);
		}
		proc = new ProcesadorAcciones(this);
		motor = new Motor(this);
	}
	
	public boolean partidaEmpezada(){
		// The motor is only created in empezarPartida, so a non-null motor marks a started game.
		return motor != null;
	}

	public synchronized void pintate(Canvas c){
		for(int i= 0; i < total;i++)
			jug[i].pintate(c);
	}
	public synchronized void evolucion(){
		for(int i =0; i< total;i++){
			jug[i].evolucion();
		}
	}

	//Peticion para ver si la linea es valida
	public synchronized int nuevaLinea(Segmento segmento){
		// proc exists only after empezarPartida.
		return proc.lineaPintada(segmento);
	}

	//Comprobacion de una linea de cualquier jugador en el motor
	public synchronized int computarLinea(Segmento s,Jugador jugador){
		return motor.computarLinea(s,jugador);
	}


	public synchronized Jugador[] getJugadores(){
		return jug;
	}

	public synchronized String getPuntuaciones(){
		// Builds one "name<TAB>points<NEWLINE>" line per slot, for example "P1\t3\nP2\t0\n" for
		// two players.
		StringBuffer stb = new StringBuffer();

		for(int i=0;i<total;i++){
			stb.append(jug[i].mName);
			stb.append("\t");
			stb.append(jug[i].getPoints());
			stb.append("\n");
		}
		return stb.toString();
	}

	public void setPuntuacion(String jugador, int puntos){
		for(int i =0;i<total; i++)
			if(jug[i].getName().equals(jugador)){
				jug[i].setPoints(puntos);
				return;
			}
		Log.e("HOLA", "setPuntuacion:\tEl jugador "+jugador+" no existe");
	}
	
	public Jugador getJugador(String jugador){
		for(int i=0; i< total;i++)
			if(jug[i].getName().equals(jugador)){
				return jug[i];
			}
		Log.e("HOLA", "getJugador:\tEl jugador "+jugador+" no existe");
		return null;
	}

	public int getNumJugadores(){
		// This can be less than total until the table fills.
		return ocupado;
	}

	public synchronized void desconectarJugador(String jugador) {
		Jugador j = getJugador(jugador);
		// The player is renamed rather than removed, so its slot and points stay in the arrays.
		if(j != null)
			j.setName("NO-PLAYER");
	}
	
	public int[] getColores() {
		int ar[] = new int[total];
		for(int i =0; i<total; i++)
			ar[i] = Configuracion.getColor(i);
		return ar;
	}

	public float[] getPoints() {
		float ar[] = new float[total];
		for(int i =0; i<total; i++)
			ar[i] = jug[i].getPoints();
		return ar;
	}


}
