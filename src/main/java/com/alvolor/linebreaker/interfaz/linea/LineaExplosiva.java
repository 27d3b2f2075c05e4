package com.alvolor.linebreaker.interfaz.linea;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.Utils;

import motor.Segmento;

public class LineaExplosiva extends LineaAnimada {

	int glow_count = 0;
	Paint mPaint;
	long mDeadline, mMsecsIni;

	public LineaExplosiva(Segmento orig, long msecsVivo) {
		super(orig, Color.WHITE);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mDeadline = System.currentTimeMillis() + msecsVivo;
		mMsecsIni = msecsVivo;
	}

	@Override
	synchronized public void evolucion() throws AnimacionTerminada {
		switch (modo) {
		case DIE:
			glow_count -= GROWTH;
			if (glow_count < 0) {
				throw new AnimacionTerminada();
			}
			break;

		case KEEP:
			glow_count = MAXGLOW;
			break;
		case GROW:
			// Rises linearly from 0 at creation to MAXGLOW at the deadline. Example: msecsVivo
			// 1000 at 250 ms elapsed gives 20*(-750/1000+1)=5. Past the deadline it exceeds
			// MAXGLOW and ends.
			glow_count = (int) (MAXGLOW * ((System.currentTimeMillis() - mDeadline)
					/ (float) mMsecsIni + 1.0f));
			if (glow_count > MAXGLOW) {
				throw new AnimacionTerminada();
			}
			break;
		}
	}

	@Override
	synchronized public void pintate(Canvas c) {
		// Stroke grows from 1 to tamPixel+1 as glow_count goes 0 to MAXGLOW.
		mPaint.setStrokeWidth(Utils.tamPixel * ((float) glow_count / MAXGLOW) + 1);
		c.drawLine(mSegm.x0, mSegm.y0, mSegm.x1, mSegm.y1, mPaint);
	}

	@Override
	public void destruccion(Segmento linea) {
		super.destruccion(linea);
		glow_count = MAXGLOW;
	}

	@Override
	public void destruccion() {
		super.destruccion();
		glow_count = MAXGLOW;
	}
}
