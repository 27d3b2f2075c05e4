/*
 * Keeps score for each player on a background thread and draws the scoreboard for the game view.
 * run wakes about once a second, recomputes every player's points when this device is the server
 * or the mode is "Solo", sends them through mInterfaz, and ends the match by point difference,
 * point total or deadline, checked in that order. pintate is called from the drawing side and
 * reads the players' points, the glow arrays and tiempo_queda, which run updates. getX and getY
 * place each score in a screen corner, and getX also sets that player's text alignment.
 */
package com.alvolor.linebreaker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.alvolor.linebreaker.interfaz.Pintable;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Jugador;

public class ThreadPuntuacion extends Thread implements Pintable{

	JuegoLineasActivity juego;
	/**
	 * Volatile because interrupt() clears it from another thread while run() reads it on each
	 * loop.
	 */
	private volatile boolean continuar;
	
	Jugador []aJugadores;
	/**
	 * Latest per-player totals from run(); comprobarDif and esJugadorDif read only these.
	 */
	int []aPuntos;
	
	Paint[] aPaints;
	/**
	 * aGlow is the animated size value that ajustarTamTexto turns into text size, and aState is
	 * its animation phase: 1 grows, 3 shrinks, anything else holds at 8.
	 */
	int []aGlow;
	int []aState;
	
	Paint mMarcador;
	
	int puntos_max;
	int dif_max;
	/**
	 * Compared directly with System.currentTimeMillis(), so a positive value acts as an absolute
	 * deadline in milliseconds. Zero or less disables the time limit.
	 */
	long tiempo_max;
	/**
	 * -1 until run computes a remaining time, so pintate draws no countdown at first.
	 */
	long tiempo_queda;
	/**
	 * 
	 * @param jugadores
	 * @param j
	 * @param p_m Maximo de puntos
	 * @param d_m Diferencia
	 * @param t_m Maximo del tiempo
	 */
	public ThreadPuntuacion(Jugador[] jugadores, JuegoLineasActivity j, int p_m, int d_m, long t_m){
		
		Log.d("HOLA", "Partida con " + jugadores.length  + " jugadores");
		juego = j;
		puntos_max = p_m;
		dif_max = d_m;
		tiempo_max =  t_m;
		tiempo_queda = -1;
		
		Log.d("HOLA", "Condiciones de fin:");
		Log.d("HOLA", "\tPuntos: " + puntos_max);
		Log.d("HOLA", "\tDiferencia: " + dif_max);
		Log.d("HOLA", "\tMilisegundos: " + tiempo_max);
		
		continuar = true;
		aJugadores = new Jugador[jugadores.length];
		aPaints = new Paint[jugadores.length];
		aGlow = new int[jugadores.length];
		aPuntos = new int[jugadores.length];
		aState = new int[jugadores.length];
		
		for(int i=0 ; i<jugadores.length ; i++){
			aJugadores[i] = jugadores[i];
			// Each player's running total is reset here, so the Jugador objects passed in are
			// changed by this constructor.
			aJugadores[i].setPoints(0);
			aPaints[i] = new Paint();
			aPaints[i].setColor(adaptarColor(aJugadores[i].getColor()));
			aPaints[i].setAntiAlias(true);
			aState[i] = 1;
			aPaints[i].setStrokeWidth(Utils.tamPixel * 4);
			aGlow[i] = 10;
		}
		
		mMarcador = new Paint();
		mMarcador.setColor(0xDDFFFFFF);
		mMarcador.setTextAlign(Paint.Align.CENTER);
		mMarcador.setTextSize(Utils.tamPixel * 20);
		mMarcador.setAntiAlias(true);
		tmp_maximizar = new float[jugadores.length];
		tmp_ordenacion = new int[jugadores.length];
	}
	
	private int adaptarColor(int color){
		// Keeps the RGB and ANDs the alpha with 0xAA, so 0xFF123456 becomes 0xAA123456 and a score
		// never draws fully opaque.
		color = 0xAAFFFFFF & color;
		return color;
	}
	
	@Override
	public void run(){
		Thread.currentThread().setName("ThreadPuntuacion");
		
		while(continuar){
			try {
				// An interrupt only cuts the sleep short. The loop ends only when continuar is
				// false.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			if(tiempo_max > 0) tiempo_queda = tiempo_max - System.currentTimeMillis();
			// Only the server or a solo game computes scores and ends the match. Other devices
			// keep looping without scoring.
			if(juego.mConfig.getBoolean("Servidor") || juego.mConfig.getString("ModoJuego").equals("Solo")){
				boolean max_p = false;
				for(int i=0 ; i<aJugadores.length ; i++){
					aPuntos[i] = evaluarLineas(aJugadores[i]);
					if(puntos_max > 0){
						// Strictly greater, so with a limit of 100 a player needs 101 points.
						if(aPuntos[i] > puntos_max){ max_p = true; Log.d("HOLA", "Puntos: " + aPuntos[i] + ">" + puntos_max);}
					}
					try {
						juego.mInterfaz.enviarPuntuacion(aJugadores[i].getName(), aPuntos[i]);
					} catch (Exception e){ }
				}
				// The difference rule wins over the points rule when both hold in the same tick.
				if(dif_max > 0 && comprobarDif()){
					juego.terminarPartida(juego.getString(R.string.fin_por_diferencia), true);
					return;
				}
				else if(max_p){
					juego.terminarPartida(juego.getString(R.string.fin_por_puntos), true);
					return;
				}
				if(tiempo_max > 0){
					if(tiempo_max < System.currentTimeMillis()){
						juego.terminarPartida(juego.getString(R.string.fin_por_tiempo), true);
						return;
					}
					else tiempo_queda = tiempo_max - System.currentTimeMillis();
				}
			}
		}
	}
	
	/**
	 * Comprueba la condicion de diferencia para
	 * terminar el juego.
	 * 
	 * @return devuelve <code>true</code> si cumple la condicion
	 */
	private boolean comprobarDif() {
		for(int i=0 ; i<aPuntos.length ; i++){
			if(esJugadorDif(i)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Comprueba si el jugador dado tiene esta por encima del resto
	 * por la diferencia marcada
	 * @param i posicion del jugador
	 * @return cierto si cumple la condicion
	 */
	private boolean esJugadorDif(int i) {
		for(int j=0 ; j<aPuntos.length ; j++){
			// Player i qualifies only if it leads every other player by at least dif_max. For
			// example, scores 30 and 20 with dif_max 10 give 30 < 30 false, so player 0 qualifies.
			if((i != j) && aPuntos[i] < aPuntos[j]+dif_max){
				return false;
			}
		}
		return true;
	}

	public void interrupt(){
		continuar = false;
		super.interrupt();
	}
	
	public int evaluarLineas(Jugador jug){
		int id = busca(jug);
		if(id < 0){
			Log.e("HOLA", "Jugador inexistente!");
		}
		// Adds the points from the player's segments to its total and returns whatever
		// Jugador.addPoints returns. That value is what run stores in aPuntos.
		return aJugadores[id].addPoints(aJugadores[id].puntosSegmentos());
	}
	
	/**
	 * Añade los puntos en <code>points</code> al jugador jug
	 * y reinicia su estado de brillo.
	 * Si el jugador no existe, imprime el error en la consola.
	 * 
	 * @param jug jugador a añadir los puntos
	 * @param points puntos a añadir
	 */
	synchronized
	public void addPoints(Jugador jug, int points){
		int id = busca(jug);
		if(id < 0){
			Log.e("HOLA", "Jugador inexistente!");
		}else{
			aJugadores[id].addPoints(points);
			// Setting phase 1 restarts the glow growth for this player's score text.
			aState[id] = 1;
		}
	}
	
	/**
	 * Busca el jugador en la lista de jugadores y
	 * devuelve la primera vez que lo encuentra comparando
	 * por nombre.
	 * 
	 * @param jug jugador a buscar
	 * @return devuelve la posicion en la array de jugadores, o -1 si no existe
	 */
	private int busca(Jugador jug){
		for(int i=0 ; i<aJugadores.length ; i++){
			// Matches by name only, so two players with the same name both resolve to the first
			// one.
			if(jug.getName().equals(aJugadores[i].getName())){
				return i;
			}
		}
		return -1;
	}
	
	@Override
	public void pintate(Canvas c) {
		evoluciona();
		for(int i=0 ; i< aJugadores.length ; i++){
			
			// The countdown is ceil(ms/1000), so 2500 ms shows 3. Below 10 s the text is drawn at
			// size 20 instead of 5.
			if(tiempo_queda > 0){
				if(tiempo_queda < 10000)	mMarcador.setTextSize(Utils.tamPixel * 20);
				else						mMarcador.setTextSize(Utils.tamPixel * 5);
				c.drawText(String.valueOf((int)Math.ceil(tiempo_queda/1000.d)), Utils.ScreenX /2.f, Utils.ScreenY / 4.f, mMarcador);
			}
			
			// A negative dif_max shows either bars scaled to puntos_max or plain numbers. A
			// positive one shows the stacked bar below. Zero draws no scores.
			if(dif_max < 0){
				if(puntos_max > 0){
					pintaValorTotal(i, c);
				
				}
				else{
					ajustarTamTexto(i);
					c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
					
				}
			}
		}
		if(dif_max > 0){
			pintaValorMediado(c);
			
		}
	}
	
	/**
	 * Per-frame scratch arrays, one slot per player, allocated in the constructor and overwritten
	 * by pintaValorMediado.
	 */
	float[] tmp_maximizar;
	int[] tmp_ordenacion;
	
	private void pintaValorMediado(Canvas c) {
		// Only points above (leader − dif_max) count. For example, scores 50, 45 and 30 with dif
		// 10 give a threshold of 40, excesses of 10, 5 and 0, and shares of 2/3, 1/3 and 0 of the
		// screen height.
		int pntUmbral = getMax() - dif_max;
		float total = 0;
		int i;
		
		for(i=0 ; i<aJugadores.length ; i++){
			tmp_ordenacion[i] = -1;
			tmp_maximizar[i] = aJugadores[i].getPoints() - pntUmbral;
			if(tmp_maximizar[i] < 0)
				tmp_maximizar[i] = 0;
			total += tmp_maximizar[i];
		}
		
		for(i=0 ; i<aJugadores.length ; i++){
			tmp_maximizar[i] /= total;
			ordena(i);
		}
		float tmp = 0;
		// Segments are stacked top to bottom in descending score order, each starting where the
		// previous one ended.
		for(i=0 ; i<aJugadores.length ; i++){
			float tmp2 = tmp_maximizar[tmp_ordenacion[i]];
			pintaJugador(tmp_ordenacion[i], tmp, tmp2, c);
			tmp += tmp2;
		}
	}
	
	private void pintaJugador(int i, float tmp, float tmp2, Canvas c){
		ajustarTamTexto(i);
		c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(0), (Utils.ScreenY * tmp) + (Utils.tamPixel * 6), aPaints[i]);
		c.drawLine(0, Utils.ScreenY * tmp, 0, Utils.ScreenY * (tmp2 + tmp), aPaints[i]);
	}
	
	
	/**
	 * Inserts index j into tmp_ordenacion in descending order of points. A displaced index is
	 * reinserted recursively, and ties keep the earlier index first because the comparison is
	 * strict.
	 */
	private void ordena(int j) {
		int i;
		for(i=0 ; i<tmp_ordenacion.length ; i++){
			if(tmp_ordenacion[i] == -1){
				tmp_ordenacion[i] = j;
				break;
			}else if(aJugadores[tmp_ordenacion[i]].getPoints() < aJugadores[j].getPoints()){
				int desplazado = tmp_ordenacion[i];
				tmp_ordenacion[i] = j;
				ordena(desplazado);
				break;
			}
		}
	}

	private int getMax(){
		int tmp=0;
		for(int i=0 ; i<aJugadores.length ; i++){
			if(aJugadores[i].getPoints() > tmp){
				tmp = aJugadores[i].getPoints();
			}
		}
		return tmp;
	}

	private void pintaValorTotal(int i, Canvas c) {
		// The fraction of puntos_max reached. With three or more players the bars use half the
		// height, so 25 of 50 points draws a quarter-height bar.
		float pct = (float)aJugadores[i].getPoints()/puntos_max;
		if(aJugadores.length < 3){
			switch(i){
			case 0:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(0, 0, 0, Utils.ScreenY * pct, aPaints[i]);
				break;

			default:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(Utils.ScreenX, Utils.ScreenY, Utils.ScreenX, Utils.ScreenY - Utils.ScreenY * pct, aPaints[i]);
				break;
			}
		}
		else{
			
			switch(i){
			case 0:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(0, 0, 0, Utils.ScreenY * pct/2, aPaints[i]);
				break;
			case 1:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(Utils.ScreenX, Utils.ScreenY, Utils.ScreenX, Utils.ScreenY - Utils.ScreenY * pct/2, aPaints[i]);
				break;
			case 2:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(0, Utils.ScreenY, 0, Utils.ScreenY - Utils.ScreenY * pct/2, aPaints[i]);
				break;
			default:
				ajustarTamTexto(i);
				c.drawText(String.valueOf(aJugadores[i].getPoints()), getX(i), getY(i), aPaints[i]);
				c.drawLine(Utils.ScreenX, 0, Utils.ScreenX, Utils.ScreenY * pct/2, aPaints[i]);
				break;
			}
		}
	}

	private void ajustarTamTexto(int i){
		// Above 14 the size is capped at 6·tamPixel. Otherwise it scales with the glow, so 10
		// gives about 4.35·tamPixel.
		aPaints[i].setTextSize((aGlow[i] > 14)?(Utils.tamPixel * 6):(aGlow[i] * Utils.tamPixel / 2.3f));
	}
	
	public void evoluciona(){
		int i;
		for(i=0 ; i<aGlow.length ; i++){
			if(i == 0){
				// Index 0 grows until it passes 20 (phase 3), then shrinks until it drops below 8
				// (phase 2), where it stays at 8.
				switch(aState[i]){
				case 1:
					aGlow[i]++;
					if(aGlow[i]>20) aState[i] = 3;
					break;
				case 3:
					aGlow[i]--;
					if(aGlow[i]<8) aState[i] = 2;
					break;
				default:
					aGlow[i] = 8;
				}
			}
		}
	}
	
	private float getY(int i){
		// Indices 0 and 3 sit at the top and the others at the bottom. Together with getX this
		// gives 0 top-left, 1 bottom-right, 2 bottom-left and 3 top-right.
		switch(i){
		case 0:
		case 3:
			return Utils.tamPixel * 8;
		default:
			return Utils.ScreenY - (Utils.tamPixel * 8);
		}
	}
	
	private float getX(int i){
		switch(i){
		case 0:
		case 2:
			// Alignment is set here as a side effect, so getX must run before drawText with the
			// same paint.
			aPaints[i].setTextAlign(Paint.Align.LEFT);
			return Utils.tamPixel*2;
		default:
			aPaints[i].setTextAlign(Paint.Align.RIGHT);
			return Utils.ScreenX - (Utils.tamPixel*2);
		}
	}
	
}
