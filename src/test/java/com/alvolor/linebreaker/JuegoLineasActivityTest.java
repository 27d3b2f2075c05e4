/*
 * Drives JuegoLineasActivity under Robolectric with a set of helpers: strokes sent as down/up
 * touch pairs, frames drawn on a fresh bitmap canvas whose text history is read back, and a proxy
 * surface that counts lockCanvas calls to cap the frame rate. Two tests use them. One plays a
 * timed challenge started from the solo menu: countdown, a stroke that is too short, scoring, a
 * cross-out, the end of the match, and the record check. The other checks that Back closes a match
 * with a cancelled result.
 */
package com.alvolor.linebreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.alvolor.linebreaker.menu.MenuTest;
import com.alvolor.linebreaker.menu.SoloMode;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.motor.Jugador;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import motor.Segmento;

@RunWith(RobolectricTestRunner.class)
public class JuegoLineasActivityTest {

	/** A stroke as a finger draws it: down at one point, up at another. */
	public static void trazo(View v, float x0, float y0, float x1, float y1) {
		// Both events share the down time t, and the up event is stamped 100 ms later. No
		// ACTION_MOVE is sent in between, so the view sees only the two end points.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** One frame, as ThreadActualizacion draws it; returns the texts drawn. */
	static List<String> cuadro(JuegoLineasActivity j) {
		// A new canvas is made for each frame, so the recorded text history holds only the texts
		// of this frame.
		Canvas c = new Canvas(Bitmap.createBitmap(j.vista.getWidth(), j.vista.getHeight(), Bitmap.Config.ARGB_8888));
		// evolucion runs before onDraw, the same order the drawing thread uses, so the texts
		// reflect the state after one step.
		j.vista.evolucion();
		j.vista.onDraw(c);
		// This cast relies on Robolectric's legacy graphics shadow, which is the one that records
		// drawn text.
		ShadowLegacyCanvas sc = (ShadowLegacyCanvas) shadowOf(c);
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < sc.getTextHistoryCount(); i++)
			textos.add(sc.getDrawnTextEvent(i).text);
		return textos;
	}

	/** A surface, as Android hands it to the drawing thread, that counts the frames drawn on it. */
	public static SurfaceHolder superficie(View v, final AtomicInteger cuadros) {
		// The same canvas is returned on every lock, so only the count in cuadros grows from frame
		// to frame.
		final Canvas lienzo = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(o, m, a) -> {
					// Every other method returns null. That means a method with a primitive return
					// type would throw on unboxing.
					if (!m.getName().equals("lockCanvas"))
						return null;
					cuadros.incrementAndGet();
					return lienzo;
				});
	}

	/** Frames drawn in about a second: one each 33 ms, and two more for where the count starts and ends. */
	public static void aTreintaCuadros(AtomicInteger cuadros) throws Exception {
		int antes = cuadros.get();
		long inicio = System.currentTimeMillis();
		Thread.sleep(1000);
		int n = cuadros.get() - antes;
		long ms = System.currentTimeMillis() - inicio;
		// Over 1000 ms the limit is 1000 / 33 + 2 = 32 frames. The measured time is used instead
		// of 1000 because sleep can overrun.
		assertTrue(n + " frames in " + ms + " ms", n <= ms / 33 + 2);
	}

	static boolean sono(AudioEffects a, int... sonidos) {
		// This cast only works if AudioEffects is a SoundPool.
		ShadowSoundPool s = shadowOf((android.media.SoundPool) a);
		// The check passes if any one of the given resources was played, since the game picks one
		// effect among several.
		for (int r : sonidos)
			if (s.wasResourcePlayed(r))
				return true;
		return false;
	}

	static JuegoLineasActivity empezar(ShadowActivity.IntentForResult pedido) throws Exception {
		// setup() takes the activity through create, start and resume using the intent the menu
		// built.
		final JuegoLineasActivity j = Robolectric.buildActivity(JuegoLineasActivity.class, pedido.intent).setup().get();
		// Strokes and frames depend on the view's size, so the test waits until layout has given
		// it a width.
		Espera.hasta(() -> j.vista.getWidth() > 0);
		return j;
	}

	static TextView texto(Dialog d, int id) {
		return (TextView) d.findViewById(id);
	}

	@Test
	public void partidaDesafioConCuentaAtrasCortesYRecord() throws Exception {
		Configuracion c = Configuracion.Init("");
		c.set("Consejos", "Si");
		c.set("Sonido", "Si");
		c.set("Vibracion", "Si");
		// A stored best of -1 means any positive score counts as a new record, as asserted near
		// the end.
		c.set("MaxPuntuacion", "-1");
		SoloMode s = MenuTest.modoSolo();
		s.findViewById(R.id.b_choosechallenge).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
		// The limit is set after the menu has built its intent but before the game starts. It is
		// small, so the match ends while the test waits and the count drawn on screen stays
		// between 1 and 6.
		c.set("LimiteTiempo", "6");
		final JuegoLineasActivity j = empezar(pedido);
		final Jugador yo = j.local;
		Thread.sleep(600);
		// Before play starts, activo is 5, there is no game thread, and the frame shows the
		// "preparate" text.
		assertEquals(5, j.activo);
		assertNull(j.mThread);
		assertTrue(cuadro(j).contains(j.getString(R.string.preparate)));
		AtomicInteger cuadros = new AtomicInteger();
		// A real drawing thread is run against the counting surface for about a second, then
		// stopped.
		ThreadActualizacion dibujo = new ThreadActualizacion(superficie(j.vista, cuadros), j.vista);
		dibujo.setRunning(true);
		dibujo.start();
		aTreintaCuadros(cuadros);
		dibujo.setRunning(false);

		ShadowDialog.getLatestDialog().findViewById(R.id.confirmar).performClick();
		// This stroke comes while the latest dialog has just been confirmed and mThread is still
		// null, and it scores nothing.
		trazo(j.vista, 10, 20, 300, 20);
		assertEquals(0, yo.puntosSegmentos());
		Espera.hasta(() -> j.mThread != null);
		cuadro(j);
		// A stroke only 8 px long scores nothing.
		trazo(j.vista, 10, 20, 18, 20);
		assertEquals(0, yo.puntosSegmentos());
		trazo(j.vista, 10, 20, 300, 20);
		// The expected score is computed with the same function the game uses, applied to the
		// stroke drawn at 284.
		final int linea = Jugador.longitudAdaptada(new Segmento(10, 20, 300, 20, -1));
		assertEquals(linea, yo.puntosSegmentos());
		assertTrue(sono(j.mAudioEffects, R.raw.linea, R.raw.linea6, R.raw.linea7, R.raw.linea8, R.raw.linea9));
		assertEquals(20, shadowOf(j.mVibrator).getMilliseconds());

		final int antes = yo.getPoints();
		// The test waits until getPoints has grown by the stroke's points; it does not read the
		// total right away.
		Espera.hasta(() -> yo.getPoints() >= antes + linea);
		int p = yo.getPoints();
		List<String> textos = cuadro(j);
		// Either total is accepted because evolucion inside cuadro may move points between reading
		// p and drawing.
		assertTrue(textos.toString(), textos.contains(String.valueOf(p)) || textos.contains(String.valueOf(yo.getPoints())));
		// A lone digit from 1 to 6 among the drawn texts means the time left is on screen.
		assertTrue(textos.toString(), textos.toString().matches(".*\\b[1-6]\\b.*"));

		p = yo.getPoints();
		// This vertical stroke crosses the horizontal line at y 20. It clears the pending segment
		// points, lowers the total, plays a cross-out sound and vibrates for 50 ms.
		trazo(j.vista, 100, 0, 100, 100);
		assertEquals(0, yo.puntosSegmentos());
		assertTrue(yo.getPoints() < p);
		assertTrue(sono(j.mAudioEffects, R.raw.tachar, R.raw.tachar2, R.raw.tachar3, R.raw.tachar4));
		assertEquals(50, shadowOf(j.mVibrator).getMilliseconds());

		Espera.hasta(() -> j.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		Intent datos = shadowOf(j).getResultIntent();
		int puntos = datos.getIntExtra("score", -1);
		assertEquals(yo.getPoints(), puntos);
		assertTrue(puntos > 0);
		// Handing the result to the solo menu shows the time-over dialog with a new record. The
		// record is also written to line index 8 of settings.dat.
		shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_OK, datos);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(j.getString(R.string.timeisover), shadowOf(d).getTitle().toString());
		assertEquals(j.getString(R.string.solo_points, puntos), texto(d, R.id.textoResultado1).getText().toString());
		assertEquals(j.getString(R.string.solo_newrecordpoints, puntos), texto(d, R.id.textoResultado2).getText().toString());
		assertEquals(String.valueOf(puntos), Files.readAllLines(s.getFileStreamPath("settings.dat").toPath()).get(8));

		// A lower score returned later shows the existing record and leaves the stored value
		// unchanged.
		shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("score", puntos - 1));
		d = ShadowDialog.getLatestDialog();
		assertEquals(j.getString(R.string.solo_recordpoints, puntos), texto(d, R.id.textoResultado2).getText().toString());
		assertEquals(String.valueOf(puntos), Files.readAllLines(s.getFileStreamPath("settings.dat").toPath()).get(8));
	}

	@Test
	public void atrasCierraLaPartidaAProposito() throws Exception {
		Configuracion.Init("").set("Consejos", "No");
		SoloMode s = MenuTest.modoSolo();
		s.findViewById(R.id.b_choosechallenge).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
		final JuegoLineasActivity j = empezar(pedido);
		Espera.hasta(() -> j.mThread != null);
		// Pressing Back during play ends with RESULT_CANCELED and a score of -1. The menu shows
		// that as closed on purpose.
		j.onBackPressed();
		Espera.hasta(() -> j.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(j).getResultCode());
		assertEquals(-1, shadowOf(j).getResultIntent().getIntExtra("score", 0));
		shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_CANCELED, shadowOf(j).getResultIntent());
		assertEquals(j.getString(R.string.closedonpurpose), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
