/*
 * Ripple point: a small dot with rings drawn as twelve 30-degree arcs around it. While it grows,
 * count cycles through 26..40 and rings are drawn every 15 pixels inward. While it dies, one ring
 * expands by 2 per frame and ends once past 40.
 */
package com.alvolor.linebreaker.interfaz.punto;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alvolor.linebreaker.interfaz.AnimacionTerminada;
import com.alvolor.linebreaker.interfaz.Utils;

public class EfectoOnda extends PuntoAnimado {
	int count = 1;
	Paint formato = new Paint();
	RectF onda;
	private static final int SEPARACION = 15;

	public EfectoOnda(float x, float y, int color) {
		super(x, y, color);

		formato.setColor(mColor);
		onda = new RectF(0, 0, 1, 1);
	}

	private void pintaOval(Canvas c, float radio) {
		onda.left = x - radio;
		onda.top = y - radio;
		onda.right = x + radio;
		onda.bottom = y + radio;
		// A random start offset rotates the arcs on each draw.
		int inicio = Utils.random(0, 45);
		for (int i = 0; i < 360; i += 30) {
			c.drawArc(onda, inicio + i, 30, false, formato);
		}
	}

	@Override
	public void pintate(Canvas c) {
		c.drawCircle(x, y, 3, formato);
		switch (modo) {
		case GROW:
			// Example: count 40 draws radii 40, 25 and 10; radii of 3 or less are skipped.
			for (float radioImp = count; radioImp > 3; radioImp -= SEPARACION) {
				pintaOval(c, radioImp);
			}
			break;
		case DIE:
			pintaOval(c, count);
			break;

		}
	}

	@Override
	public void evolucion() throws AnimacionTerminada {
		switch (modo) {
		case GROW:
			count++;
			if (count > 40) {
				count -= SEPARACION;
			}
			break;

		case DIE:
			count += 2;
			if (count > 40) {
				throw new AnimacionTerminada();
			}
			break;
		}
	}
}
