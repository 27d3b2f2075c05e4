package com.alvolor.linebreaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.alvolor.linebreaker.comunicaciones.ComunicacionBluetooth;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.comunicaciones.InterfazComunicacion;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.interfaz.linea.EfectoGlow;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.motor.Jugador;
import com.alvolor.linebreaker.motor.Partida;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lib.bluetooth.bsa.BSAActivity;

import motor.Segmento;

/**
 * Actividad de juego en lineas.
 * 
 * Modela la actividad del juego en lineas, tanto en modo cliente como servidor.
 */
public class JuegoLineasActivity extends BSAActivity {
	//Variables varias:
	volatile boolean creado=false;
	/**
	 * activo starts at NUM_LINEAS and run() lowers it by one every 500 ms, so touches are ignored
	 * for about 2.5 s after the view is shown.
	 */
	public final int NUM_LINEAS=5;
	public final int MSECPORLINEA=500;
	private float x,y;
	VistaJuego vista;
	Vibrator mVibrator;
	AudioEffects mAudioEffects;
	Configuracion mConfig;
	Lock lock;
	ProgressDialog dialog;
	InterfazComunicacion mInterfaz;
	String modoJuego;
	Object barrera;

	//Variables del bucle:
	/**
	 * Variable que dice en qué estado esta la parte fisica del juego.
	 * Vale 0 cuando el juego esta realmente corriendo, o mayor que 0 durante las esperas iniciales.
	 */
	public volatile int activo;
	/**
	 * Clase principal de gestion de la partida.
	 */
	public Partida partida;
	/**
	 * Puntero al jugador en el aparato actual.
	 */
	public Jugador local;
	/**
	 * Puntero al jugador rival en esta partida.
	 */
	public Jugador rival;
	/**
	 * Thread que controla el fin de partida.
	 */
	public ThreadPuntuacion mThread;
	long tiempo_fin;
	int diff_puntos,max_puntos;
	Dialog mConsejo=null;
	CapaTextos mCapaTextos;
	@Override
	public synchronized void onCreate(Bundle savedInstanceState) {
		if (!creado){
			Log.e("HOLA","JUEGOLINEASACTIVITY OnCreate");
			creado=true;
			creameUnaVez(savedInstanceState);
		}
	}
	
	public synchronized void creameUnaVez(Bundle savedInstanceState) {
		// run() takes this same lock first, so from another thread it waits until the unlock
		// below, after the fields are set.
		barrera=new Object();
		lock=new ReentrantLock();
		lock.lock();
		activo=NUM_LINEAS;
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mConfig=Configuracion.Init("NULL");
		modoJuego=mConfig.getString("ModoJuego");
		// Colors are stored as strings; Integer.decode accepts decimal, 0x, # and leading-0 octal
		// forms and throws NumberFormatException otherwise.
		int color1=Integer.decode(mConfig.getString("Color1"));
		int color2=Integer.decode(mConfig.getString("Color2"));
		local=new Jugador(mConfig.getString("Nombre"),color1);
		rival=new Jugador("Vacio",color2);
		//Segun el modo de juego, gestionamos una forma u otra:
		if (modoJuego.equals("Solo")){
			Log.d("HOLA","Juego SOLO");
			partida=new Partida(local,1);
		}
		if (modoJuego.equals("BT")) {
			Log.d("HOLA","Juego con BT");
			partida=new Partida(local,2);
			// Back on the connecting dialog interrupts the Bluetooth attempt and closes the game
			// as a user cancel.
			dialog = new ProgressDialog(this){
				public void onBackPressed() {
					Log.e("HOLA","Salgo");
					dialog.setMessage(getString(R.string.saliendo));
					bt_interrupt();
					finalizar(getString(R.string.usuario_cierra));
				}
			};
			dialog.setMessage(getString(R.string.conectando));
			dialog.show();
		}
		// In Solo mode the tip dialog's button releases run(), which waits on barrera before the
		// countdown.
		if (mConfig.getBoolean("Consejos")) { 
				mostrarToastConsejo();
		}
		x=-1;
		vista=null;
		if (mConfig.getBoolean("Vibracion")) {
			Log.d("HOLA","Vibracion activa");
			mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
	        
		}
		if (mConfig.getBoolean("Sonido")) {
			Log.d("HOLA","Sonido activo");
			mAudioEffects = AudioEffects.Init(this, false);
		}
		mCapaTextos=new CapaTextos(this);
		lock.unlock();
        vista= new VistaJuego(this);
        GAnalytics.tracker.trackEvent("Conexión", "Establecida", "Conexión Efectiva", 0);

	}
	
	private void mostrarToastConsejo() {
		mConsejo = new Dialog(this);
        mConsejo.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	String modo=mConfig.getString("ModoJuego");
    	Log.d("HOLA", "CREO UN DIALOG "+modo);
    	if (modo.equals("Solo")) {
    		mConsejo.setContentView(R.layout.dialogjugarsolo);
    		LayoutParams lp=new LayoutParams();
       		lp.copyFrom(this.getWindow().getAttributes());
       		lp.width=LayoutParams.MATCH_PARENT;
			lp.height=LayoutParams.MATCH_PARENT;
			mConsejo.setTitle(getString(R.string.tips_and_hits));
       		mConsejo.getWindow().setAttributes(lp);
       		mConsejo.setCancelable(false);
       		Button ok=(Button)mConsejo.findViewById(R.id.confirmar);
    		ok.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					empezarDeVerdad();
    					mConsejo.dismiss();
    					
    				}
    			});
        	mConsejo.show();
    		
    	}
    	if (modo.equals("BT")) {
    		mConsejo.setContentView(R.layout.dialogjugarbt);
    		LayoutParams lp=new LayoutParams();
    		lp.copyFrom(mConsejo.getWindow().getAttributes());
    		lp.width=LayoutParams.MATCH_PARENT;
			lp.height=LayoutParams.MATCH_PARENT;
			mConsejo.setTitle(getString(R.string.tips_and_hits));
    		mConsejo.show();
    		mConsejo.getWindow().setAttributes(lp);
    		mConsejo.setCancelable(false);
    		Button ok=(Button)mConsejo.findViewById(R.id.confirmar);
    		ok.setOnClickListener(new OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					empezarDeVerdad();
    					mConsejo.dismiss();
    					
    				}
    			});
    	}
		
	}
	/**
	 * Espera un momento y despierta al hilo que espera en la barrera para empezar la partida.
	 */
	protected void empezarDeVerdad() {
		try {
			// Short pause before waking run(); notify wakes a single waiter, and in this code only
			// run() waits on barrera.
			Thread.sleep(500);
		} catch (InterruptedException e) {e.printStackTrace();}
		synchronized (barrera) {
			barrera.notify();
		}
	}
	/**
	 * Reproduce un sonido de efectos usando los parametros dados.
	 * @param nLineasMuertas Numero de LINEAS muertas por un solo segmento.
	 */
	private void sonido(int nLineasMuertas) {
		if (mAudioEffects!=null) {
			switch (nLineasMuertas) {
				case 0: mAudioEffects.play(AudioEffects.CREACION_LINEA, AudioEffects.VOL_ALTO);
					break;
				case 1: mAudioEffects.play(AudioEffects.BORRAR_1, AudioEffects.VOL_ALTO);
					break;
				case 2: mAudioEffects.play(AudioEffects.BORRAR_2, AudioEffects.VOL_ALTO);
					break;
				default: mAudioEffects.play(AudioEffects.BORRAR_3, AudioEffects.VOL_ALTO);
					
			}
		}
	}
	public boolean eventoTouch(MotionEvent event) {
		float x1,y1;
		int est,lineasMuertas,conteo;
		Segmento seg;
		boolean ret=true;
		// Until the countdown reaches 0, touches go to the default handling and create no line.
		if (activo!=0) ret=super.onTouchEvent(event);
		else {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN: 
				//Primer punto de la linea.
				x=event.getX();
				y=event.getY();
			break;
		case MotionEvent.ACTION_UP: 
				//Segundo punto de la linea: Enviamos el segmento.
				if (x>=0){
					x1=event.getX();
					y1=event.getY();
					// Strokes of 10 pixels or less are dropped as taps.
					if (distancia(x,y,event.getX(),event.getY())>10){
						//Construir el segmento:
						seg=new Segmento(Math.round(x),Math.round(y),Math.round(x1),Math.round(y1),-1);
						try {
							//Si hay comunicaciones, enviar el segmento.
							if (mInterfaz!=null) mInterfaz.enviarSegmento(seg);
						} catch (Exception e) {
							finalizar(getString(R.string.falloconex));
							return ret;
						}
						//Mientras, actualizar la partida usando partida.nuevaLinea y gestionar los efectos no-fisicos.
						est=partida.nuevaLinea(seg);
						// est packs two values: lines removed in the high 16 bits and a signed
						// count in the low 16. E.g. 0x0001FFFE gives 1 line and, after sign
						// extension, count -2.
						lineasMuertas=(est&0xffff0000)>>16;
						Log.d("HOLA","LINEASMUERTAS="+lineasMuertas);
						if ((lineasMuertas&0x8000)!=0) lineasMuertas-=0x10000;
						conteo=est&0x0000ffff;
						Log.d("HOLA","CONTEO="+conteo);
						if ((conteo&0x8000)!=0) conteo-=0x10000;
						Log.d("HOLA", "Muertas: "+lineasMuertas+", Conteo: "+conteo);
						vibra(lineasMuertas);
						sonido(lineasMuertas);
						// A count above 3 triggers a combo text and sound.
						if (conteo>3) {
							combo();
						}
						// Points are count times adapted segment length, so a negative count
						// subtracts points.
						mThread.addPoints(local, conteo*Jugador.longitudAdaptada(seg));
						
					}
				}
				x=-1;
			break;
		default: ret=super.onTouchEvent(event);
		}
		}
		return ret;
	}
	
	
	private void combo() {
		// The same random index selects the combo text and the combo sample, so R.array.combo must
		// not have more entries than COMBO has samples (9).
		int val=texto();
		if (mAudioEffects!=null) mAudioEffects.playCombo(val);
	}

	/**
	 * Muestra un texto de combo aleatorio.
	 * @return ID del texto mostrado.
	 */
	private int texto() {
		int texto = CapaTextos.getTexto();
		// With 30 frames, mCont runs 0 to 90 over 90 evolucion calls and the text clears on the
		// next one.
		mCapaTextos.setTexto(texto, 30);
		return texto;
	}

	private double distancia(float x0, float y0, float x1, float y1) {
		return Math.sqrt( (x1-x0)*(x1-x0)+(y1-y0)*(y1-y0)   );
	}
	
	@Override
	public synchronized void run() {
		lock.lock();
		// In BT mode nothing below runs unless the connection succeeds; conectarBT blocks until it
		// completes or fails.
		if (!modoJuego.equals("BT") || (conectarBT())){
			if (modoJuego.equals("IP")) {
				conectarIP();
			}
	        // run() sleeps and waits, so it is off the UI thread; the view change is posted there.
	        runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        if (mConfig.getBoolean("LineasInvisibles")) {
		        		EfectoGlow.setInvisible(true);
		        	} else EfectoGlow.setInvisible(false);
					setContentView(vista);
				}
			});
			//Esperar una señal de que se ha empezado...
			if (mConfig.getString("ModoJuego").equals("Solo") && (mConfig.getBoolean("Consejos"))) { 
				synchronized (barrera) {
					try {
						barrera.wait();
					} catch (InterruptedException e) {e.printStackTrace();}
					
				}
			}
			if (mConfig.getString("ModoJuego").equals("BT") && (mConfig.getBoolean("Consejos"))) {
				mConsejo.dismiss();
			}
			//Esperar unos segundos para evitar malentendidos con cualquier pulsacion.
			activo = NUM_LINEAS;
			while (activo>0){
				try {
					Thread.sleep(MSECPORLINEA);
				} catch (InterruptedException e) {}
				activo--;
			}
			// LimiteTiempo is in seconds; a positive value becomes an absolute deadline, e.g. 120
			// becomes now + 120000 ms, while 0 or less is passed through unchanged.
			tiempo_fin=mConfig.getInteger("LimiteTiempo");
			if (tiempo_fin>0) tiempo_fin=tiempo_fin*1000+System.currentTimeMillis();
			diff_puntos=mConfig.getInteger("LimiteDiferencia");
			max_puntos=mConfig.getInteger("LimitePuntos");
			// The scoring thread is created only after the countdown and receives the absolute
			// deadline.
			mThread = new ThreadPuntuacion(partida.getJugadores(),this,max_puntos,diff_puntos,tiempo_fin);
			partida.empezarPartida();
			mThread.start();
		}
	}
	
	private void conectarIP() {
		Log.d("HOLA", "Tendria que conectarme con:");
		Log.d("HOLA", "\t"+mConfig.getString("IPPuerto"));
		Log.d("HOLA", "\tNumPlayers"+mConfig.getString("IPPlayers"));
	}

	private boolean conectarBT() {
		boolean todo_ok=false;
		Log.d("HOLA","Conectando Bluetooth.");
		mInterfaz=new ComunicacionBluetooth(this);
		try {
			mInterfaz.conectarConPartida(mConfig.getString("Nombre"),"Partida1",2);
			todo_ok=true; //Esto no se ejecuta hasta que no termine la conexion.
		} catch (Exception e) {
			// The progress dialog is dismissed on both the failure and the success path.
			dialog.dismiss();
			mInterfaz.matame();
			Log.e("HOLA","No llego a salir...");
			return false;
		}
		dialog.dismiss();
		Log.w("HOLA","No hay excepcion!");
		return todo_ok;
	}

	/**
	 * Reenvia los datos recibidos por Bluetooth a la interfaz de comunicacion.
	 * @param b Datos recibidos.
	 */
	@Override
	public void onBluetoothMessageReceived(byte[] b) {
		((ComunicacionBluetooth)mInterfaz).onBluetoothMessage(b);
	}

	/**
	 * Vibration grows with lines removed: 0 gives 20 ms, 1 or 2 give 50 ms, 3 gives 100 ms, any
	 * other value 500 ms.
	 */
	private void vibra(int nLineas){
		if (mVibrator!=null) switch(nLineas){
			case 0:mVibrator.vibrate(20);
				break;
			case 1:
			case 2:mVibrator.vibrate(50);
				break;
			case 3: mVibrator.vibrate(100);
				break;
			default: mVibrator.vibrate(500);
		}
	}
	

	@Override
	public void onBackPressed() {
		//Cuando me llego a salir con el boton:
		
		activo=0;
		finalizar(getResources().getString(R.string.usuario_cierra));
		super.onBackPressed();
	}
	


	/**
	 * Cierra la ventana o finaliza todos los procesos.
	 * 
	 * Esta clase intentar&aacute; realizar las siguientes acciones:
	 * <ul>
	 * <li>Detener todos los procesos de ejecuci&oacute;n en esta ventana.</li>
	 * <li>Comunicarse en el caso de modo BT con la partida para indicar finalizaci&oacute;n.</li>
	 * <li>Indicar el motivo del fin de partida con el intent.</li>
	 * </ul>
	 * 
	 * @param causa El motivo de cierre: si es un mensaje especial (comienza con \\0) significara que la partida ha finalizado. 
	 */
	public synchronized void finalizar(String causa) {
		Log.w("HOLA","Saliendo... desde: "+Thread.currentThread().getName());
		// Scoring thread and audio are stopped first so no points or sounds arrive while the
		// result is built.
		if (mThread!=null) mThread.interrupt();
		Log.w("HOLA","Thread actualizacion parado...");
		if (mAudioEffects!=null) mAudioEffects.dispose();
		Log.w("HOLA","Audio cerrado...");
		Intent resultIntent = new Intent();
		// A leading \0 marks a normal end from terminarPartida; anything else is a cancel reason
		// returned with RESULT_CANCELED and score -1.
		if (!causa.startsWith("\0")) {
			// mInterfaz is only set in BT mode; any exception here, null included, is ignored so
			// closing goes on.
			try {mInterfaz.cerrarPartida();} catch (Exception e) {}
			Log.w("HOLA","Comunicaciones finalizadas...");
			
			resultIntent.putExtra("status",causa);
			resultIntent.putExtra("score", -1);
			this.setResult(Activity.RESULT_CANCELED,resultIntent);
		}
		else {
			// substring(1) strips the \0 marker before the text is sent or shown.
			try {mInterfaz.cerrarPartidaBien(causa.substring(1));} catch (Exception e) {}
			Log.w("HOLA","Comunicaciones finalizadas...");
			boolean victoria = Utils.analizar(damePuntuaciones(),local.getName());
			String txt="";
			// Outside Solo the status gets a victory or defeat line and a victory is recorded; in
			// Solo only the score extra is added.
			if (!mConfig.getString("ModoJuego").equals("Solo")) {
				//Si victoria, uh yeah! Baby!
				if (victoria) {
					Log.e("HOLA","Toma victoria!");
					txt=getString(R.string.victoria)+"\n";
					Configuracion.victoria(this);
				} else { 
					Log.e("HOLA","Perdi...");
					txt=getString(R.string.derrota)+"\n";
				}
			} else resultIntent.putExtra("score", getLocal());
			resultIntent.putExtra("puntLocal", getLocal());
			resultIntent.putExtra("puntRival", getVisitante());
			resultIntent.putExtra("status",txt+causa.substring(1));
			setResult(Activity.RESULT_OK,resultIntent);
		}
		Log.w("HOLA","CIERRO!...");
		// Cleared so a later onCreate on this object runs the setup again.
		creado=false;
		// finalizar may be called from non-UI threads, so finish() is posted to the UI thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JuegoLineasActivity.this.finish();
				
			}
		});
		
		
		Log.w("HOLA","MAL");
	}
	
	/**
	 * Same steps as finalizar but never calls mInterfaz, so the other side is not told.
	 */
	private void cierraSinAvisar(String causa) {
		Log.w("HOLA","Saliendo sin avisar... desde: "+Thread.currentThread().getName());
		if (mThread!=null) mThread.interrupt();
		Log.w("HOLA","Thread actualizacion parado...");
		if (mAudioEffects!=null) mAudioEffects.dispose();
		Log.w("HOLA","Audio cerrado...");
		Intent resultIntent = new Intent();
		if (!causa.startsWith("\0")) {
			resultIntent.putExtra("status",causa);
			this.setResult(Activity.RESULT_CANCELED,resultIntent);
			resultIntent.putExtra("score", -1);
		}
		else {
			boolean victoria = Utils.analizar(damePuntuaciones(),local.getName());
			String txt="";
			if (!mConfig.getString("ModoJuego").equals("Solo")) {
				//Si victoria, uh yeah! Baby!
				if (victoria) {
					Log.e("HOLA","Toma victoria!");
					txt=getString(R.string.victoria)+"\n";
					Configuracion.victoria(this);
				} else { 
					Log.e("HOLA","Perdi...");
					txt=getString(R.string.derrota)+"\n";
				}
				// Unlike finalizar, the point extras are set only outside Solo.
				resultIntent.putExtra("puntLocal", getLocal());
				resultIntent.putExtra("puntRival", getVisitante());
			} else resultIntent.putExtra("score", getLocal());
			resultIntent.putExtra("status",txt+causa.substring(1));
			setResult(Activity.RESULT_OK,resultIntent);
		}
		Log.w("HOLA","CIERRO!...");
		creado=false;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JuegoLineasActivity.this.finish();
				
			}
		});
		
		
		Log.w("HOLA","MAL");
	}
	/**
	 * Devuelve la puntuaci&oacute;n del adversario.
	 * @return Puntuaci&oacute;n del adversario.
	 */
	private int getVisitante() {
		return rival.getPoints();
	}
	
	/**
	 * Devuelve la puntuaci&oacute;n del local.
	 * @return Puntuaci&oacute;n del local.
	 */
	private int getLocal() {
		return local.getPoints();
	}
	/**
	 * A partir de aqu&iacute;, se empieza a cerrar el juego de forma exitosa.
	 * @param causa Cadena con el mensaje del causante del fin.
	 * @param b true si quiere que finalice el otro jugador o false para salida anormal.
	 */
	public void terminarPartida(String causa,boolean b) {
		Log.d("HOLA", "SALIENDO: "+causa);
		// Prefixing \0 marks the end as a normal finish; b chooses whether the rival is told.
		if (b) finalizar('\0'+causa);
		else	cierraSinAvisar('\0'+causa);
	}

	private String damePuntuaciones() {
		// Devuelve una cadena con las puntuaciones de la partida!
		return partida.getPuntuaciones();
	}
	
}
