/*
 * Draws the survival screen and hands touches to JuegoSurvivalActivity.eventoTouch. When its
 * surface is created it starts a ThreadActualizacionSurvival that calls evolucion and then onDraw
 * each frame. evolucion advances the game only once the activity's countdown activo reaches 0.
 * onDraw stores the view size into Utils.ScreenX and ScreenY, which PartidaSurvival uses to place
 * its text, then paints a radial background and either the countdown or the game.
 */
package com.alvolor.linebreaker.survivalmode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.PartidaSurvival;

public class VistaSurvival extends SurfaceView implements SurfaceHolder.Callback {

	JuegoSurvivalActivity juego;
	PartidaSurvival partida;
	Paint paintLineasActivas,paintLineasInactivas,fondo;
	boolean creado = false;

	
	ThreadActualizacionSurvival _thread;
	
	boolean unavez = false;

	public VistaSurvival(Context context) {
		super(context);
		if(!creado){
			unavez = true;
			creado = true;
			getHolder().addCallback(this);
			juego = (JuegoSurvivalActivity)context;
			// juego.partida is normally still null here, since the countdown thread creates it;
			// onDraw fetches it again after the countdown.
			partida = juego.partida;
			paintLineasActivas = new Paint();
			paintLineasActivas.setAntiAlias(true);
			paintLineasActivas.setStrokeWidth(Utils.tamPixel);
			paintLineasActivas.setColor(juego.local.getColor());

			paintLineasInactivas = new Paint();
			paintLineasInactivas.setAntiAlias(true);
			paintLineasInactivas.setStrokeWidth(1);

			paintLineasInactivas.setColor(Color.WHITE);
			paintLineasInactivas.setTextAlign(Align.CENTER);
			paintLineasInactivas.setTextSize(Utils.tamPixel*10);
			fondo = new Paint();
			fondo.setAntiAlias(true);
		}
	}
	
	

	@Override
	public void onDraw(Canvas canvas) {
		Utils.ScreenX = getWidth();
		Utils.ScreenY = getHeight();

		int[] colors = {0xff8a8a8a,0xff616260};
		float[] posiciones = {0,0.95f};
		fondo.setShader(new RadialGradient(Utils.ScreenX/2.0f,Utils.ScreenY/2.0f,Utils.ScreenY,colors,posiciones, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, Utils.ScreenX,Utils.ScreenY, fondo);

		// activo is read once so the whole frame uses one value while the countdown thread changes
		// it.
		int tmp = juego.activo;
		if(tmp != 0){
			// Cuenta atrás: una línea por cada paso que queda
			float anchoColumna;
			// The width is split into NUM_LINEAS*2+1 = 11 columns, and line i runs from column i+3
			// to i+4. Lines with index below tmp use the player's color and the rest white, so tmp
			// 3 gives three colored lines and two white ones.
			anchoColumna = Utils.ScreenX / (juego.NUM_LINEAS*2+1);
			
			for (int i= 0; i < juego.NUM_LINEAS; i++) {
				if(tmp > i){
					canvas.drawLine(anchoColumna*(i+3), Utils.ScreenY/2.0f,  anchoColumna*(i+3+1), Utils.ScreenY/1.5f,paintLineasActivas);
				}else{
					canvas.drawLine(anchoColumna*(i+3), Utils.ScreenY/2.0f,  anchoColumna*(i+3+1), Utils.ScreenY/1.5f,paintLineasInactivas);
				}
				canvas.drawText(juego.getString(R.string.preparate), Utils.ScreenX/2.0f, Utils.ScreenY/4.0f, paintLineasInactivas);
			}
			
		}else{
			if(partida != null)
				partida.pintate(canvas);
			else
				partida = juego.partida;
			juego.mCapaTextos.pintate(canvas);
		}

	}

	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {	
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		_thread = new ThreadActualizacionSurvival(getHolder(), this);
		_thread.setRunning(true);
		_thread.start();
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		boolean retry = true;
		_thread.setRunning(false);
		// join is retried after an interruption so the render thread has stopped before the
		// surface goes away.
		while (retry) {
			try {
				_thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}

	public void evolucion() {
		if(juego.activo == 0 && partida != null)
		{
				try {
					partida.evolucion();
				} catch (AnimacionTerminada e) {
					juego.terminarPartida(juego.getString(R.string.duracion_linea));
					_thread.setRunning(false);
				}
			juego.mCapaTextos.evolucion();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return juego.eventoTouch(event);
	}

}
