/*
 * Line animation that draws a segment with a glow width driven by glow_count, over a gray drop
 * shadow. evolucion moves glow_count through the GROW, KEEP and DIE modes, and pintate maps it to
 * one of the shared stroke paints. A static invisible flag makes every instance draw gray instead
 * of its own colour.
 */
package com.alvolor.linebreaker.interfaz.linea;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.Utils;

import motor.Segmento;

public class EfectoGlow extends LineaAnimada {

	public static boolean USAR_SOMBRAS = true;

	static final int NUMSIZES = Utils.tamPixel;
	static final int NUMSHADOWS = Utils.tamPixel;
	static Paint[] sPaintGlow;
	static Paint sSombras;
	int glow_count = 0;
	private static boolean invisible;
	boolean anim = Utils.animacion;

	public EfectoGlow(Segmento orig, int color) {
		super(orig, color);

		// All instances share these paints, built once and indexed by stroke width 0..tamPixel-1.
		// Each draw sets the colour again because another line may have changed it.
		if (sPaintGlow == null) {
			sPaintGlow = new Paint[NUMSIZES];
			for (int i = 0; i < NUMSIZES; i++) {
				sPaintGlow[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
				sPaintGlow[i].setStrokeWidth(i);
				sPaintGlow[i].setColor(Color.GRAY);
				sPaintGlow[i].setStrokeCap(Paint.Cap.ROUND);
			}
		}
		sSombras = new Paint(Paint.ANTI_ALIAS_FLAG);
		sSombras.setColor(0x88444444);
		sSombras.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	synchronized public void evolucion() throws AnimacionTerminada {
		// GROW rises by GROWTH up to MAXGLOW, and KEEP holds at MAXGLOW. DIE fades by GROWTH and
		// ends once below zero: 11 frames from 20.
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
			glow_count += GROWTH;
			if (glow_count > MAXGLOW)
				glow_count = MAXGLOW;
			break;
		}
	}

	@Override
	synchronized public void pintate(Canvas c) {
		// Maps glow_count 0..MAXGLOW to an index into sPaintGlow. The division inside ceil is
		// integer. Example: tamPixel 5 gives 20/4=5, so size runs 0..4.
		int size = (int) (glow_count / Math.ceil(MAXGLOW / (Utils.tamPixel - 1)));
		Paint p = sPaintGlow[size];
		if (!invisible) {
			p.setColor(mColor);
		} else {
			p.setColor(Color.GRAY);
		}
		
		// The shadow is offset half a pixel cell down and right and drawn first, so the line
		// covers it.
		sSombras.setStrokeWidth(size/2.0f);
		c.drawLine(mSegm.x0 + Utils.tamPixel/2.0f, mSegm.y0 + Utils.tamPixel/2.0f, mSegm.x1
				+ Utils.tamPixel/2.0f, mSegm.y1 + Utils.tamPixel/2.0f, sSombras);
		c.drawLine(mSegm.x0, mSegm.y0, mSegm.x1, mSegm.y1, p);

	}

	@Override
	public void destruccion(Segmento linea) {
		super.destruccion(linea);
		// Starting the fade at MAXGLOW gives the full DIE run whatever glow was reached before.
		glow_count = MAXGLOW;
	}

	@Override
	public void destruccion() {
		super.destruccion();
		glow_count = MAXGLOW;
	}

	public static void setInvisible(boolean b) {
		invisible = b;
	}

	public void destruccion(boolean b) {
		glow_count = MAXGLOW;
		super.destruccion();
	}

}
