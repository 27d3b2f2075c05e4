package com.alvolor.linebreaker.motor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.interfaz.linea.EfectoGlow;
import com.alvolor.linebreaker.interfaz.linea.LineaAnimada;
import com.alvolor.linebreaker.interfaz.linea.LineaExplosiva;

import java.util.ArrayList;

import motor.Segmento;

/**
 * Especie de motor para el modo survival.
 */
public class PartidaSurvival {

	/**
	 * Each new line lives this long, and it is also the delay before the first line appears.
	 */
	public final static long MSECPORLINEA = 3000;

	Paint mPaint;
	Jugador mLocal;
	
	long mTiempoCrear;
	long mTiempoLineaSig;
	ArrayList<Segmento> mSegmentos;
	ArrayList<LineaAnimada> mLineasVisibles;
	ArrayList<LineaAnimada> mLineasMuriendo;
	int mLineasMuertas;
	/**
	 * The multiple of 50 at which the interval was last cut, so that each one cuts it once.
	 */
	int mUltimoCorte;
	
	public PartidaSurvival(Jugador local){
		mLocal = local;
		mLineasMuertas = 0;
		mTiempoCrear = System.currentTimeMillis()+MSECPORLINEA;
		// This value never schedules a line: recalcularTiempoSig overwrites it before its first
		// use.
		mTiempoLineaSig = 2000;
		mSegmentos = new ArrayList<Segmento>();		
		mLineasVisibles = new ArrayList<LineaAnimada>();
		mLineasMuriendo = new ArrayList<LineaAnimada>();
		mPaint = new Paint();
		mPaint.setTextSize(Utils.tamPixel*5);
    	mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(local.getColor());
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setAntiAlias(true);
	}
	
	/**
	 * Crea una nueva línea cuando toca y hace evolucionar las líneas visibles
	 * y las que están muriendo. Sincronizado porque el toque del usuario
	 * llega desde otro hilo.
	 * @throws AnimacionTerminada si una línea visible agota su tiempo
	 */
	public synchronized void evolucion() throws AnimacionTerminada {
		if(System.currentTimeMillis() > mTiempoCrear){
			crearLinea();
			recalcularTiempoSig();
			// The next deadline is added to the old deadline, not to the current time, so a late
			// frame keeps the schedule. For example, with deadline 10000, interval 1400 and a
			// frame at 10500, the next deadline is 11400.
			mTiempoCrear += mTiempoLineaSig;
		}
		// AnimacionTerminada is not caught here, so a visible line that runs out of time ends the
		// game.
		for(LineaAnimada l:mLineasVisibles){
			l.evolucion();
		}
		// Finished dying lines are dropped by rebuilding the list, not by removing entries while
		// iterating.
		ArrayList<LineaAnimada> lintmp = new ArrayList<LineaAnimada>();
		for(LineaAnimada l:mLineasMuriendo){
			try{
				l.evolucion();
				lintmp.add(l);
			}catch(AnimacionTerminada a){
				// la animación ha terminado: la línea se descarta
			}
		}
		mLineasMuriendo = lintmp;
		
	}

	private synchronized void crearLinea() {
		Segmento seg = Utils.random();
		// New segments are redrawn until they cross no existing segment.
		while(!esLimpio(seg))
			seg = Utils.random();
		// mSegmentos and mLineasVisibles are parallel lists: index i of each is the same line, and
		// every add and filter must keep them aligned.
		mSegmentos.add(seg);
		mLineasVisibles.add(new LineaExplosiva(seg,MSECPORLINEA));
		
	}

	public synchronized int lineaUsuario(Segmento s) {
		// The user's stroke always shows a glow, whether or not it cuts anything.
		EfectoGlow l = new EfectoGlow(s,mLocal.getColor());
		l.destruccion(false);
		mLineasMuriendo.add(l);
		
		// Returns how many visible lines this stroke cut, for example 2 if it crosses two.
		if(!esLimpio(s)){
			int linAntes = mLineasMuertas;
			ArrayList<Segmento> segtmp = new ArrayList<Segmento>();
			ArrayList<LineaAnimada> lintmp = new ArrayList<LineaAnimada>();
			for(int i=0;i<mSegmentos.size();i++){
				if(!Segmento.cortan(s, mSegmentos.get(i))){
					segtmp.add(mSegmentos.get(i));
					lintmp.add(mLineasVisibles.get(i));
				}else{
					LineaAnimada linea = mLineasVisibles.get(i);
					linea.destruccion();
					mLineasMuriendo.add(linea);
					mLineasMuertas++;
				}
			}
			mSegmentos = segtmp;
			mLineasVisibles = lintmp;
			return mLineasMuertas - linAntes;
		}else{
			return 0;
		}
	}

	private boolean esLimpio(Segmento seg) {
		for(Segmento s : mSegmentos)
			if(Segmento.cortan(seg, s))
				return false;
		return true;
	}

	/**
	 * The interval shrinks as lines are destroyed, from 1400 ms below 10 down to 325 ms below 200.
	 * From 200 on it is cut by 10% once for each exact multiple of 50 at which a line is created,
	 * for example 325*9/10 = 292 with integer division.
	 */
	private void recalcularTiempoSig() {
		if(mLineasMuertas < 10)
			mTiempoLineaSig = 1400;
		else if(mLineasMuertas < 20)
			mTiempoLineaSig = 1000;
		else if(mLineasMuertas < 30)
			mTiempoLineaSig = 800;
		else if(mLineasMuertas < 40)
			mTiempoLineaSig = 600;
		else if(mLineasMuertas < 50)
			mTiempoLineaSig = 500;
		else if(mLineasMuertas < 60)
			mTiempoLineaSig = 475;
		else if(mLineasMuertas < 70)
			mTiempoLineaSig = 450;
		else if(mLineasMuertas < 80)
			mTiempoLineaSig = 425;
		else if(mLineasMuertas < 90)
			mTiempoLineaSig = 425;
		else if(mLineasMuertas < 100){
			mTiempoLineaSig = 400;			
		}else if(mLineasMuertas < 125){
			mTiempoLineaSig = 375;
		}else if(mLineasMuertas < 150){
			mTiempoLineaSig = 350;
		}else if(mLineasMuertas < 200){
			mTiempoLineaSig = 325;
		} else if(mLineasMuertas % 50 == 0 && mLineasMuertas != mUltimoCorte){
			mUltimoCorte = mLineasMuertas;
			mTiempoLineaSig = mTiempoLineaSig*9/10;
		}
				
	}

	public synchronized int getPuntuaciones() {
		return mLineasMuertas;
	}

	public synchronized void pintate(Canvas canvas){
		for(LineaAnimada l:mLineasMuriendo)
			l.pintate(canvas);
		for(LineaAnimada l:mLineasVisibles)
			l.pintate(canvas);
		
		// The text appears while the count sits on a speed threshold: 10 to 100 in steps of 10,
		// 125, or a multiple of 50.
		if((mLineasMuertas%10 == 0 && mLineasMuertas <=100 && mLineasMuertas != 0) || mLineasMuertas == 125 || (mLineasMuertas%50 == 0 && mLineasMuertas != 0))
			canvas.drawText("Speed up!",Utils.ScreenX/20.0f, Utils.ScreenY/5.0f,mPaint);
		
		canvas.drawText(String.valueOf(getPuntuaciones()),Utils.ScreenX/20.0f, Utils.ScreenY/10.0f,mPaint);
	}
}
