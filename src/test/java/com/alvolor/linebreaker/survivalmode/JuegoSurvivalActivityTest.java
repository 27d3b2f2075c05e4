/*
 * Plays survival games through the real activity under Robolectric, with a drawing thread supplied
 * by the test so frames can be counted and inspected. Strokes are sent as touch events through
 * JuegoLineasActivityTest.trazo, and the live lines are read with Lineas under the game's lock.
 * What the screen shows is read back from the texts one frame drew on a shadow canvas. Each game
 * is started from SoloMode for a result, so its end can be fed back into SoloMode to check the
 * dialog and the stored record.
 */
package com.alvolor.linebreaker.survivalmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.widget.TextView;

import com.alvolor.linebreaker.Espera;
import com.alvolor.linebreaker.JuegoLineasActivityTest;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.menu.MenuTest;
import com.alvolor.linebreaker.menu.SoloMode;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.motor.Lineas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import motor.Segmento;

@RunWith(RobolectricTestRunner.class)
public class JuegoSurvivalActivityTest {

	static JuegoSurvivalActivity empezar(ShadowActivity.IntentForResult pedido) throws Exception {
		final JuegoSurvivalActivity j = Robolectric.buildActivity(JuegoSurvivalActivity.class, pedido.intent).setup().get();
		// The view has no size until it is laid out, and the strokes and frames below depend on
		// its width and height.
		Espera.hasta(() -> j.vista.getWidth() > 0);
		return j;
	}

	/** What the screen shows now: the texts drawn in one frame. */
	static ShadowLegacyCanvas cuadro(JuegoSurvivalActivity j) {
		Canvas c = new Canvas(Bitmap.createBitmap(j.vista.getWidth(), j.vista.getHeight(), Bitmap.Config.ARGB_8888));
		// onDraw is called on an offscreen canvas so that its shadow keeps the history of texts
		// drawn in this one frame.
		j.vista.onDraw(c);
		return (ShadowLegacyCanvas) shadowOf(c);
	}

	static boolean muestra(JuegoSurvivalActivity j, String texto) {
		ShadowLegacyCanvas c = cuadro(j);
		for (int i = 0; i < c.getTextHistoryCount(); i++)
			if (c.getDrawnTextEvent(i).text.equals(texto))
				return true;
		return false;
	}

	static int cortadas(Segmento trazo, List<Segmento> lineas) {
		int k = 0;
		for (Segmento s : lineas)
			if (Segmento.cortan(trazo, s))
				k++;
		return k;
	}

	/** A stroke through the middle of the line, across it. */
	static void cortar(JuegoSurvivalActivity j, Segmento s) {
		// (dx, dy) is the line's direction turned a quarter turn, and dividing by length/15 makes
		// it 15 pixels long; for (0,0)-(0,100) the stroke runs from (-15,50) to (15,50).
		float mx = (s.x0 + s.x1) / 2, my = (s.y0 + s.y1) / 2, dx = s.y1 - s.y0, dy = s.x0 - s.x1;
		float n = (float) Math.sqrt(dx * dx + dy * dy) / 15;
		JuegoLineasActivityTest.trazo(j.vista, mx - dx / n, my - dy / n, mx + dx / n, my + dy / n);
	}

	@Test
	public void partidaSurvivalConCortesComboFinYRecord() throws Exception {
		Configuracion c = Configuracion.Init("");
		c.set("Consejos", "Si");
		c.set("Sonido", "Si");
		c.set("MaxSurvival", "-1");
		SoloMode s = MenuTest.modoSolo();
		s.findViewById(R.id.b_choosesurvival).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
		final JuegoSurvivalActivity j = empezar(pedido);
		AtomicInteger cuadros = new AtomicInteger();
		// The thread draws into a surface from JuegoLineasActivityTest that counts frames into
		// cuadros.
		j.vista._thread = new ThreadActualizacionSurvival(JuegoLineasActivityTest.superficie(j.vista, cuadros), j.vista);
		j.vista._thread.setRunning(true);
		j.vista._thread.start();
		JuegoLineasActivityTest.aTreintaCuadros(cuadros);

		// The hints setting is on, so the game opens with a dialog to confirm.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmar).performClick();
		long creada = System.currentTimeMillis();
		// A diagonal across the whole screen before any line exists must score nothing.
		JuegoLineasActivityTest.trazo(j.vista, 0, 0, j.vista.getWidth(), j.vista.getHeight());
		Espera.hasta(() -> j.activo == 0);
		assertEquals(0, j.partida.getPuntuaciones());
		Espera.hasta(() -> Lineas.vivas(j.partida).size() == 1);
		long primera = System.currentTimeMillis();
		// The first line comes about 3 s after the confirm and the second about 1.5 s later, and
		// the two must not cross.
		assertTrue(primera - creada > 2800 && primera - creada < 3800);
		Espera.hasta(() -> Lineas.vivas(j.partida).size() == 2);
		long segunda = System.currentTimeMillis() - primera;
		assertTrue(segunda > 1200 && segunda < 2000);
		List<Segmento> vivas = Lineas.vivas(j.partida);
		assertFalse(Segmento.cortan(vivas.get(0), vivas.get(1)));

		for (int r = 0; r < 2; r++) {
			Espera.hasta(() -> !Lineas.vivas(j.partida).isEmpty());
			Segmento l = Lineas.vivas(j.partida).get(0);
			int antes = j.partida.getPuntuaciones();
			// Each cut line must leave the live list and raise the score.
			cortar(j, l);
			assertFalse(Lineas.vivas(j.partida).contains(l));
			assertTrue(j.partida.getPuntuaciones() > antes);
		}
		int puntos = j.partida.getPuntuaciones();
		assertTrue(muestra(j, String.valueOf(puntos)));

		// Four near-vertical lines at x = 20, 30, 40 and 50 are placed so the stroke at y about 35
		// crosses them. k also counts any spawned line the stroke happens to cross, and the score
		// must rise by exactly k.
		for (int x = 20; x <= 50; x += 10)
			Lineas.poner(j.partida, new Segmento(x, 10, x + 1, 60, -1));
		Segmento trazo = new Segmento(10, 35, 60, 36, -1);
		int k = cortadas(trazo, Lineas.vivas(j.partida));
		JuegoLineasActivityTest.trazo(j.vista, 10, 35, 60, 36);
		assertEquals(puntos + k, j.partida.getPuntuaciones());
		Thread.sleep(200);
		ShadowLegacyCanvas pantalla = cuadro(j);
		// A text from R.array.combo must be drawn with a typeface, and one of the combo sounds
		// must have played.
		List<String> combos = Arrays.asList(j.getResources().getStringArray(R.array.combo));
		boolean combo = false;
		for (int i = 0; i < pantalla.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent t = pantalla.getDrawnTextEvent(i);
			if (combos.contains(t.text)) {
				combo = true;
				assertNotNull(t.paint.getTypeface());
			}
		}
		assertTrue(combo);
		boolean sonido = false;
		for (int r : new int[] { R.raw.cocombo, R.raw.yehaa, R.raw.zasca, R.raw.cocombo2, R.raw.yehaa2, R.raw.oletu, R.raw.welldone, R.raw.finishhim, R.raw.wuau })
			sonido |= shadowOf((SoundPool) j.mAudioEffects).wasResourcePlayed(r);
		assertTrue(sonido);

		puntos = j.partida.getPuntuaciones();
		// The game ends by itself, and its result intent carries the final score. SoloMode must
		// show that score as a new survival record and store it as the 11th line of settings.dat.
		Espera.hasta(() -> j.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		Intent datos = shadowOf(j).getResultIntent();
		assertEquals(puntos, datos.getIntExtra("score", -1));
		shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_OK, datos);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(j.getString(R.string.linesurvived), shadowOf(d).getTitle().toString());
		assertEquals(j.getString(R.string.solo_survival, puntos), ((TextView) d.findViewById(R.id.textoResultado1)).getText().toString());
		assertEquals(j.getString(R.string.solo_newrecordsurvival, puntos), ((TextView) d.findViewById(R.id.textoResultado2)).getText().toString());
		assertEquals(String.valueOf(puntos), Files.readAllLines(s.getFileStreamPath("settings.dat").toPath()).get(10));
	}

	@Test
	public void atrasCierraLaPartidaAProposito() throws Exception {
		Configuracion.Init("").set("Consejos", "No");
		SoloMode s = MenuTest.modoSolo();
		s.findViewById(R.id.b_choosesurvival).performClick();
		ShadowActivity.IntentForResult pedido = shadowOf(s).getNextStartedActivityForResult();
		final JuegoSurvivalActivity j = empezar(pedido);
		// With hints off there is no dialog; back once activo is 0 leaves a score of -1, and a
		// cancelled result gives the closed-on-purpose title.
		Espera.hasta(() -> j.activo == 0);
		j.onBackPressed();
		Espera.hasta(() -> j.isFinishing());
		assertEquals(-1, shadowOf(j).getResultIntent().getIntExtra("score", 0));
		shadowOf(s).receiveResult(pedido.intent, Activity.RESULT_CANCELED, shadowOf(j).getResultIntent());
		assertEquals(j.getString(R.string.closedonpurpose), shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}
}
