package com.alvolor.linebreaker.interfaz.capas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.alvolor.linebreaker.interfaz.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CapaDegradadaTest {

	/** The rival's colour keeps all its red, under an opacity that is its share of the points. */
	@Test
	public void colorDelRivalConSuParte() {
		Utils.ScreenX = 320;
		Utils.ScreenY = 470;
		CapaDegradada fondo = new CapaDegradada(new int[] { 0xFF0000FF, 0xFFFF8000 }, Color.BLACK);
		fondo.evolucion(new float[] { 500, 500 });
		fondo.pintate(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		assertEquals(0x7FFF8000, fondo.mBase[1][0]);
	}
}
