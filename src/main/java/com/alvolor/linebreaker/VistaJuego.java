/*
 * Full-screen surface for the match. Once the surface exists, a ThreadActualizacion is started
 * with this view's holder. onDraw paints the gradient background, then either the "get ready"
 * countdown or the board, the text layer and the scoreboard. Touches go to the activity, and
 * evolucion advances the background, the match and the text layer.
 */
package com.alvolor.linebreaker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.interfaz.capas.CapaDegradada;
import com.alvolor.linebreaker.motor.Partida;

public class VistaJuego extends SurfaceView implements SurfaceHolder.Callback{
	
	ThreadActualizacion _thread;
	JuegoLineasActivity juego;
	Partida partida;
	
	CapaDegradada fondo;
	
	boolean creado = false;
	boolean unavez = false;
	Paint paintLineasActivas;
	Paint paintLineasInactivas;
	
	
	public VistaJuego(Context context) {
		super(context);
		if(!creado){
			unavez  = true;
			creado = true;
			getHolder().addCallback(this);
			// The context must be a JuegoLineasActivity whose partida and local are already set,
			// or this cast and the reads that follow fail.
			juego = (JuegoLineasActivity) context;
			partida = juego.partida;
			
			
			int[] colores = partida.getColores();
			
			
			fondo = new CapaDegradada(colores, Color.BLACK);
			
			paintLineasActivas = new Paint();
			paintLineasActivas.setStrokeWidth(Utils.tamPixel);
			paintLineasActivas.setColor(juego.local.getColor());
			paintLineasActivas.setAntiAlias(true);
			paintLineasInactivas = new Paint();
			paintLineasInactivas.setStrokeWidth(1);
			paintLineasInactivas.setColor(Color.BLACK);
			paintLineasInactivas.setTextAlign(Paint.Align.CENTER);
			paintLineasInactivas.setTextSize(Utils.tamPixel * 10);
			paintLineasInactivas.setAntiAlias(true);
			
		}
	}
	public void onDraw(Canvas canvas) {

		// Screen size is refreshed on every frame and shared through Utils, where ThreadPuntuacion
		// reads it.
		Utils.ScreenX = getWidth();
		Utils.ScreenY = getHeight();
		
		fondo.pintate(canvas);
		
		//retardo
		int tmp = juego.activo;
		if(tmp != 0){
			// Splits the width into 2·NUM_LINEAS+1 columns. Segment i runs from column 3+i to 4+i,
			// so with 3 lines they span 3/7 to 6/7 of the width.
			float anchoColumna = Utils.ScreenX / (juego.NUM_LINEAS*2 +1);
			for(int i=0 ; i<juego.NUM_LINEAS ; i++){
				// The first tmp segments use the player's colour and the rest are drawn black.
				canvas.drawLine(anchoColumna * (3+i), Utils.ScreenY/2.f, anchoColumna * (3+i+1), Utils.ScreenY/1.5f, ((tmp > i)?paintLineasActivas:paintLineasInactivas));
				canvas.drawText(juego.getString(R.string.preparate), Utils.ScreenX / 2.f, Utils.ScreenY / 4.f, paintLineasInactivas);
			}
		}else{
			partida.pintate(canvas);
			juego.mCapaTextos.pintate(canvas);
			juego.mThread.pintate(canvas);
		}

	}

	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		_thread = new ThreadActualizacion(getHolder(), this);
		_thread.setRunning(true);
		_thread.start();
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		_thread.setRunning(false);
		boolean retry = true;
		// join can be interrupted, so it is retried until the update thread has really finished
		// before the surface goes away.
		while(retry){
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) { }
		}
	}
	/**
	 * Evoluciona el fondo, la partida y la capa de textos.
	 */
	public void evolucion() {
		// The background's gradient is driven by the match's current points.
		fondo.evolucion(partida.getPoints());
		partida.evolucion();
		juego.mCapaTextos.evolucion();
	}
	
	public boolean onTouchEvent (MotionEvent event){
		return juego.eventoTouch(event);
	}
}
