/*
 * Runs one survival game screen. On creation it reads the settings, builds the local player, the
 * optional vibrator, sound and tip dialog, and the VistaSurvival view, then starts a countdown
 * thread. When tips are on, that thread first waits on barrera until the dialog's OK button
 * releases it. It then creates the PartidaSurvival and lowers activo from NUM_LINEAS to 0. While
 * the countdown runs, touches are ignored; after it, each swipe becomes a Segmento sent to the
 * game, and the number of lines it cut drives vibration, sound and combo text. Both
 * terminarPartida and the back button end in finalizar.
 */
package com.alvolor.linebreaker.survivalmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.alvolor.linebreaker.AudioEffects;
import com.alvolor.linebreaker.CapaTextos;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.motor.Jugador;
import com.alvolor.linebreaker.motor.PartidaSurvival;

import motor.Segmento;

public class JuegoSurvivalActivity extends Activity{

	int diff_puntos,max_puntos;
	String modoJuego; //Modo de juego leído de la configuración
	public Jugador local;
	CapaTextos mCapaTextos;
	public PartidaSurvival partida;
	private float x,y;
	/**
	 * Countdown steps left, read by the view and the touch handler from other threads; 0 means
	 * play is live.
	 */
	volatile public int activo;
	VistaSurvival vista;
	Configuracion mConfig;
	AudioEffects mAudioEffects;
	Vibrator mVibrator;
	Dialog mConsejo = null;
	/**
	 * Monitor the countdown thread waits on until empezarDeVerdad notifies it.
	 */
	Object barrera;

	long tiempo_fin;
	
	/**
	 * Set in onCreate and cleared in finalizar, so creameUnaVez runs once per game.
	 */
	volatile boolean creado = false;
	
	
	@Override
	public synchronized void onCreate(Bundle savedInstanceState) { 
		if(!creado){
			Log.e("HOLA", "JUEGOSURVIVALACTIVITY OnCreate");
			creado = true;
			creameUnaVez(savedInstanceState);
		}
	}
	
	
	public synchronized void creameUnaVez(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Set before the view and thread exist, so the first frames draw the full countdown.
		activo = NUM_LINEAS;
		barrera = new Object();
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		
		mConfig = Configuracion.Init("NULL");


		modoJuego = mConfig.getString("ModoJuego");
		
		// Integer.decode accepts decimal, hex with 0x or # and octal; a malformed value throws
		// NumberFormatException.
		int color1 = Integer.decode(mConfig.getString("Color1"));
		
		local = new Jugador(mConfig.getString("Nombre"),color1);	

		Log.d("HOLA", "Juego SOLO");
		// A negative x marks that no touch-down is stored.
		x = -1;
		vista = null;
		if(mConfig.getBoolean("Vibracion")){
			Log.d("HOLA", "Vibracion activa");
			mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE); 
		}
		
		
		if(mConfig.getBoolean("Sonido")){
			Log.d("HOLA", "Sonido activo");
			mAudioEffects = AudioEffects.Init(this,false);
		}

		if(mConfig.getBoolean("Consejos"))
			mostrarToastConsejo();
		
		
		mCapaTextos = new CapaTextos(this);
		
		vista = new VistaSurvival(this);
		
		
		// Espera a que se cierre el consejo (si lo hay) y hace la cuenta atrás
		Thread th = new Thread(){
			@Override
			public void run(){
				// The thread blocks only when the tip dialog was shown, and it stays blocked until
				// the OK button calls empezarDeVerdad.
				if(mConfig.getBoolean("Consejos")){
					synchronized(barrera){
						try {
							barrera.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// partida is created on this thread, so it stays null until the wait ends; the
				// view picks it up later.
				partida = new PartidaSurvival(local);
				Thread.currentThread().setName("CuentaAtras");
				// With NUM_LINEAS 5 and MSECPORLINEA 500 the countdown lasts about 2.5 s.
				while(activo >0){
					try {
						Thread.sleep(MSECPORLINEA);
					} catch (InterruptedException e) {
					}
					activo--;
				}
			}
		};
		th.start();
		setContentView(vista);
	}


	/**
	 * Also sets how many lines the view draws during the countdown.
	 */
	public final int NUM_LINEAS = 5;
	/**
	 * Countdown step in ms, separate from PartidaSurvival.MSECPORLINEA.
	 */
	public final int MSECPORLINEA = 500;

	private void mostrarToastConsejo() {
		mConsejo = new Dialog(this);
		
		String modo = mConfig.getString("ModoJuego");
		
		mConsejo.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.d("HOLA","CREO UN DIALOG "+modo);
		mConsejo.setContentView(R.layout.dialogjugarsurvival);





		mConsejo.setTitle(getString(R.string.tips_and_hits));

		LayoutParams lp = new LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		mConsejo.getWindow().setAttributes(lp);
		// Not cancelable, so the dialog closes only through OK, the one path that notifies the
		// countdown thread.
		mConsejo.setCancelable(false);
		mConsejo.setTitle(getString(R.string.tips_and_hits));

		
		Button ok = (Button) mConsejo.findViewById(R.id.confirmar);
		ok.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				empezarDeVerdad();
				mConsejo.dismiss();
			}
		});
		mConsejo.show();
	}

	protected void empezarDeVerdad() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		synchronized(barrera){
			barrera.notify();
		}
	}


	/**
	 * No lines cut plays the line-creation sound; one, two, or three or more cut lines each pick a
	 * different sound.
	 */
	private void sonido(int nLineas) {
		if(mAudioEffects != null){
			switch(nLineas){
			case 0: mAudioEffects.play(AudioEffects.CREACION_LINEA,AudioEffects.VOL_ALTO); break;
			case 1: mAudioEffects.play(AudioEffects.BORRAR_1,AudioEffects.VOL_ALTO); break;
			case 2: mAudioEffects.play(AudioEffects.BORRAR_2,AudioEffects.VOL_ALTO); break;
			// Three or more lines cut all use BORRAR_3.
			default: mAudioEffects.play(AudioEffects.BORRAR_3,AudioEffects.VOL_ALTO);
			}
		}
	}

	private void combo() {
		int val = texto();
		if(mAudioEffects != null)
			mAudioEffects.playCombo(val);
	}

	private int texto() {
		int texto = CapaTextos.getTexto();
		mCapaTextos.setTexto(texto,30);
		return texto;
	}

	public boolean eventoTouch(MotionEvent event) {
		// During the countdown, touches go to the default handler and draw nothing.
		if(activo != 0){//CUENTA ATRAS EN MARCHA, NO DEJAR INICIAR INPUT
			return super.onTouchEvent(event);
		}else{
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				// An ACTION_UP with no stored ACTION_DOWN is consumed without drawing.
				if(x < 0){//ESTE MOVIMIENTO NO FUE ALMACENADO
					return true;
				}else{
					float x1 = event.getX();
					float y1 = event.getY();
					// Swipes of 10 pixels or less are ignored; from (0,0) to (6,8) the distance is
					// exactly 10, so no line is made.
					if(distancia(x, y, event.getX(), event.getY()) > 10){
						Segmento s = new Segmento(Math.round(x),Math.round(y),Math.round(x1),Math.round(y1),-1);
						int lineasMuertas = partida.lineaUsuario(s);
						vibra(lineasMuertas);
						sonido(lineasMuertas);
						// The combo only fires when four or more lines are cut at once.
						if(lineasMuertas > 3)
							combo();
					}
					// Reset so the next ACTION_UP needs a fresh ACTION_DOWN.
					x = -1;
					return true;
				}
			default://No queremos otros eventos (BUCLE)
				return super.onTouchEvent(event);
			}
		}
	}


	private double distancia(float x0, float y0, float x1, float y1) {
		return Math.sqrt((x1-x0)*(x1-x0)+(y1-y0)*(y1-y0));
	}

	@Override
	public void onBackPressed() {
		finalizar(getResources().getString(R.string.usuario_cierra));
		super.onBackPressed();
	}

	public void finalizar(String causa) {
		Log.w("HOLA","Saliendo...");
		if(mAudioEffects != null)
			mAudioEffects.dispose();
		Log.w("HOLA","Audio cerrado...");
		
		Intent resultIntent = new Intent();
		
		
		// A leading '\0', added by terminarPartida, marks a normal end: the marker is stripped and
		// the score sent with RESULT_OK; any other cause, such as the back button, gives
		// RESULT_CANCELED and score -1.
		if(!causa.startsWith("\0")){
			resultIntent.putExtra("status", causa);
			resultIntent.putExtra("score", -1);
			setResult(RESULT_CANCELED, resultIntent);
		}else{
			resultIntent.putExtra("status", causa.substring(1));
			resultIntent.putExtra("score", partida.getPuntuaciones());
			Log.e("HOLA", "Mando: "+partida.getPuntuaciones());

			setResult(RESULT_OK, resultIntent);
		}
		Log.w("HOLA","CIERRO!...");
		creado = false;
		// finish is posted to the UI thread because finalizar can be reached from the render
		// thread through VistaSurvival.evolucion.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
		Log.w("HOLA","MAL");
	}

	/**La partida ha llegado al final y se devuelve la puntuación obtenida.
	 * @param causa: Indica la causa de finalización de partida.
	 */
	public void terminarPartida(String causa) {
		finalizar('\0'+causa);
	}
	
	/**
	 * Vibration length in ms grows with lines cut: 20 for none, 50 for one or two, 100 for three,
	 * 500 for more.
	 */
	private void vibra(int nLineas) {
		if(mVibrator != null){
			switch(nLineas){
			case 0: mVibrator.vibrate(20); break;
			case 1: mVibrator.vibrate(50); break;
			case 2: mVibrator.vibrate(50); break;
			case 3: mVibrator.vibrate(100); break;
			default: mVibrator.vibrate(500); break;				
			}
		}
	} 

	@Override
	public void finish() {
	    super.finish();
	    // Passing 0 for both animations removes the closing transition.
	    overridePendingTransition(0,0);
	}
}
