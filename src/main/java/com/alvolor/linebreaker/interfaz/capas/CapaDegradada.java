/*
 * Paints a two-colour radial background in which the second layer's opacity follows that colour's
 * share of the lead. evolucion turns raw scores into the shares kept in mPctActual, and pintate
 * reads them. With a single colour it just fills gray, and only the first two colours are ever
 * drawn.
 */
package com.alvolor.linebreaker.interfaz.capas;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.alvolor.linebreaker.interfaz.Capa;
import com.alvolor.linebreaker.interfaz.Utils;

public class CapaDegradada extends Capa {
	static final float[] DEGRADARTODO = {0.0f, 0.95f};

	int[][] mBase;
	int[] mColors;
	Paint[] mPaintJug;
	float[] mPctActual;

	public CapaDegradada(int colores[], int fondo) {
		mColors = colores;
		mBase = new int[colores.length][2];
		mPaintJug = new Paint[colores.length];
		mPctActual = new float[colores.length];
		for (int i=0; i<mPaintJug.length; i++) {
			mPaintJug[i] = new Paint();
			mBase[i] = new int[2];
			// Centre colour with its alpha cleared; index 1 is the opaque black that the gradient
			// fades to at 95% of the radius.
			mBase[i][0] = colores[i]&0x00FFFFFF;
			mBase[i][1] = Color.argb(0xFF,0,0,0);
			mPctActual[i] = 0.0f;
			mPaintJug[i].setAntiAlias(true);
		}
	}
	
	public void evolucion(float[] puntos) {
		float max=puntos[0];
		for (int i=1; i<puntos.length; i++) {
			if (max<puntos[i]) max=puntos[i];
		}
		// The baseline sits 30000 below the leader, and scores under it get a zero share. Example:
		// {50000, 40000} shifts to {30000, 20000}, total 50000, giving shares 0.6 and 0.4. The
		// input array is overwritten with the shifted scores.
		max=max-30000;
		float totpict=0;
		for (int i=0; i<puntos.length; i++) {
			if (puntos[i]-max>=0) totpict+=puntos[i]-max;
			puntos[i]=puntos[i]-max;
		}
		for (int i=0; i<puntos.length; i++) {
			if (puntos[i]<0) mPctActual[i] = 0;
			else mPctActual[i] = (puntos[i]/totpict);
		}
	}
	
	
	@Override
	public void pintate(Canvas c) {
		if (mPctActual.length==1) {
			c.drawColor(Color.GRAY);
		} else {
			c.drawColor(Color.WHITE);
			mBase[0][0]=mBase[0][0]|0xFF000000;
			mPaintJug[0].setShader(new RadialGradient(Utils.ScreenX/2.0f, Utils.ScreenY/2.0f,
					Utils.ScreenX, mBase[0], DEGRADARTODO,
					Shader.TileMode.CLAMP));
			c.drawRect(0, 0,
					Utils.ScreenX, Utils.ScreenY, mPaintJug[0]);
			// The share, scaled to 0..255, becomes the alpha byte of both gradient stops.
			mBase[1][0]=(mBase[1][0]&0x00FFFFFF)+((byte)(mPctActual[1] * 255)<<24);
			mBase[1][1]=(mBase[1][1]&0x00FFFFFF)+((byte)(mPctActual[1] * 255)<<24);
			mPaintJug[0].setShader(new RadialGradient(Utils.ScreenX/2.0f, Utils.ScreenY/2.0f,
					Utils.ScreenX, mBase[1], DEGRADARTODO,
					Shader.TileMode.CLAMP));
			c.drawRect(0, 0,
					Utils.ScreenX, Utils.ScreenY, mPaintJug[0]);
		}
	}
}
