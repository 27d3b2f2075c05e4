/*
 * Draws a translucent white band across the top of the screen that widens as the deadline mFin
 * nears. evolucion sets the gradient stop from the clock, and pintate builds a vertical gradient
 * from that stop on every draw.
 */
package com.alvolor.linebreaker;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.alvolor.linebreaker.interfaz.Capa;
import com.alvolor.linebreaker.interfaz.Utils;

public class BordesDegradados extends Capa{
	Paint mLinea;
	float pct;
	long mFin;
	int[] mColors;
	float[] mPositions;
	
	public BordesDegradados (long msecfin){
		mFin=msecfin;
		pct=0f;
		mLinea=new Paint();
		mColors=new int[2];
		mColors[1]=0x00000000;
		mColors[0]=0x88FFFFFF;
		mPositions=new float[2];
		mPositions[0]=-0.1f;
		mPositions[1]=0f;
	}

	@Override
	public synchronized void evolucion() {
		long tmp=System.currentTimeMillis();
		// With more than a minute left the band stays empty. Otherwise pct is 1 minus the fraction
		// of the minute still left: with 30000 ms left it is 0.5, at mFin it is 1, and after mFin
		// it grows past 1.
		if ((mFin-tmp)>60000) pct=0f;
		else pct= (float)(tmp-mFin)/60000f+1f;
		Log.d("HOLA", "pct="+pct+",tmp="+tmp+",mFin="+mFin);
		mPositions[1]=pct;
		
	}

	@Override
	public synchronized void pintate(Canvas c) {
		LinearGradient s = new LinearGradient(Utils.ScreenX/2f, 0,Utils.ScreenX/2f, Utils.tamPixel*10, mColors, mPositions, Shader.TileMode.CLAMP);
		mLinea.setShader(s);
		c.drawRect(0, 0, Utils.ScreenX, Utils.tamPixel*10, mLinea);
		
		
	}

}
