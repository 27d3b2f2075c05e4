package com.alvolor.linebreaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper, as Android would, until the app's threads have done what is awaited. */
public class Espera {
	public static void hasta(Callable<Boolean> condicion) throws Exception {
		hasta(condicion, 20000);
	}

	public static void hasta(Callable<Boolean> condicion, long milisegundos) throws Exception {
		long fin = System.currentTimeMillis() + milisegundos;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			if (System.currentTimeMillis() > fin)
				fail("timed out");
			Thread.sleep(20);
		}
	}
}
