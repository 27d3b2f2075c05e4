/*
 * Plays Bluetooth matches against a scripted phone, OtroTelefono, which exchanges raw packets with
 * the game. For the host, the game is started from the real setup screen with a small limit
 * written in just before. For the guest, it is started from the device list. The tests read
 * packets by their leading bytes, using float fields at fixed offsets and texts, and send strokes,
 * scores, the end, or a goodbye. They then check the points, sounds, result intent and stored
 * wins, and also the host giving up when nobody connects or the guest stays silent.
 */
package com.alvolor.linebreaker;

import static lib.bluetooth.bsa.OtroTelefono.numero;
import static lib.bluetooth.bsa.OtroTelefono.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alvolor.linebreaker.configuracion.Conf_Partida;
import com.alvolor.linebreaker.listabt.Lista;
import com.alvolor.linebreaker.motor.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lib.bluetooth.bsa.OtroTelefono;

@RunWith(RobolectricTestRunner.class)
public class PartidaBluetoothTest {

	/**
	 * Sets the player's name, turns hints off and sound on, sets Bluetooth wins to 0, and enables
	 * the adapter.
	 */
	static Configuracion jugador(String nombre) {
		Configuracion c = Configuracion.Init("");
		c.set("Nombre", nombre);
		c.set("Consejos", "No");
		c.set("Sonido", "Si");
		c.set("VictoriasBluetooth", "0");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return c;
	}

	/** Host: the setup screen's create button, then the game that it starts. */
	static Conf_Partida configuracion;

	/**
	 * The default host match ends at 3000 points.
	 */
	static JuegoLineasActivity anfitrion(String nombre) throws Exception {
		return anfitrion(nombre, R.id.conf_primero, "LimitePuntos", "3000");
	}

	/**
	 * Ticks one limit box and presses create, then overwrites that limit before building the game
	 * from the intent the button started.
	 */
	static JuegoLineasActivity anfitrion(String nombre, int casilla, String limite, String valor) throws Exception {
		jugador(nombre);
		configuracion = PantallasBluetoothTest.abrirParaResultado(PantallasBluetoothTest.modoBluetooth(), R.id.b_chooseserver, Conf_Partida.class);
		((CheckBox) configuracion.findViewById(casilla)).performClick();
		configuracion.findViewById(R.id.conf_crear).performClick();
		Intent juego = shadowOf(configuracion).getNextStartedActivityForResult().intent;
		// Smaller than the setup screen allows, so that the match ends soon.
		Configuracion.Init("").set(limite, valor);
		return Robolectric.buildActivity(JuegoLineasActivity.class, juego).setup().get();
	}

	/**
	 * Converts pixels to a fraction of the screen. Segments travel in this unit, as the check at
	 * 644 shows.
	 */
	static float x(float px) {
		return px / com.alvolor.linebreaker.interfaz.Utils.ScreenX;
	}

	static float y(float px) {
		return px / com.alvolor.linebreaker.interfaz.Utils.ScreenY;
	}

	/**
	 * Waits for the game thread and for layout, then runs one frame so that evolucion has applied
	 * what arrived.
	 */
	static void empezada(final JuegoLineasActivity j) throws Exception {
		Espera.hasta(() -> j.mThread != null && j.vista.getWidth() > 0);
		JuegoLineasActivityTest.cuadro(j);
	}

	@Test
	public void anfitrionJuegaYGanaPorPuntos() throws Exception {
		final JuegoLineasActivity j = anfitrion("PLanfitrion");
		assertTrue(j.dialog.isShowing());
		OtroTelefono otro = OtroTelefono.alAnfitrion(j);
		otro.enviar(OtroTelefono.bienvenida("PLinvitado"));
		// The presentation packet starts with 0xFF 0xFE. It has floats at bytes 2, 6 and 10: 3000
		// for points, and -1 for difference and time. Byte 14 is 0 and the name starts at byte 15.
		byte[] p = otro.esperar(0xFF, 0xFE);
		assertEquals(Arrays.asList(3000f, -1f, -1f), Arrays.asList(numero(p, 2), numero(p, 6), numero(p, 10)));
		assertEquals(0, p[14]);
		assertEquals("PLanfitrion", texto(p, 15));
		empezada(j);
		assertFalse(j.dialog.isShowing());
		assertEquals("PLinvitado", j.rival.getName());

		JuegoLineasActivityTest.trazo(j.vista, 10, 20, 300, 20);
		byte[] s = otro.esperarSegmento();
		assertEquals(Arrays.asList(x(10), y(20), x(300), y(20)), Arrays.asList(numero(s, 0), numero(s, 4), numero(s, 8), numero(s, 12)));
		// The guest's vertical stroke at x 100 crosses the host's line at y 20. That clears the
		// host's pending points and gives the rival points.
		otro.enviar(OtroTelefono.segmento(x(100), 0, x(100), y(100)));
		assertEquals(0, j.local.puntosSegmentos());
		assertTrue(j.rival.getPoints() > 0);

		// Four guest lines stand at x 20 to 80. The host's stroke at y 250 crosses all four, which
		// clears the rival's pending points and shows a combo text with a combo sound.
		for (int i = 1; i <= 4; i++)
			otro.enviar(OtroTelefono.segmento(x(20 * i), y(200), x(20 * i), y(300)));
		assertTrue(j.rival.puntosSegmentos() > 0);
		JuegoLineasActivityTest.trazo(j.vista, 10, 250, 310, 250);
		assertEquals(0, j.rival.puntosSegmentos());
		assertTrue(Arrays.asList(j.getResources().getStringArray(R.array.combo)).contains(j.mCapaTextos.mTexto));
		assertTrue(JuegoLineasActivityTest.sono(j.mAudioEffects, R.raw.cocombo, R.raw.yehaa, R.raw.zasca, R.raw.cocombo2,
				R.raw.yehaa2, R.raw.oletu, R.raw.welldone, R.raw.finishhim, R.raw.wuau));

		// A 0xFE score packet carries a player name at byte 5. The end packet, 0xFF 0xFD, carries
		// the reason at byte 2.
		byte[] puntos = otro.esperar(0xFE);
		assertTrue(Arrays.asList("PLanfitrion", "PLinvitado").contains(texto(puntos, 5)));
		byte[] fin = otro.esperar(0xFF, 0xFD);
		assertEquals(j.getString(R.string.fin_por_puntos), texto(fin, 2));
		Espera.hasta(() -> j.isFinishing());
		Intent datos = shadowOf(j).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		assertEquals(j.getString(R.string.victoria) + "\n" + j.getString(R.string.fin_por_puntos), datos.getStringExtra("status"));
		assertEquals(j.local.getPoints(), datos.getIntExtra("puntLocal", -1));
		assertEquals(j.rival.getPoints(), datos.getIntExtra("puntRival", -1));
		// Line index 11 of settings.dat holds the Bluetooth wins, which go from 0 to 1 after the
		// victory.
		assertEquals("1", Files.readAllLines(j.getFileStreamPath("settings.dat").toPath()).get(11));
		shadowOf(configuracion).receiveResult(j.getIntent(), Activity.RESULT_OK, datos);
		assertEquals(j.getString(R.string.yourscore) + j.local.getPoints(),
				PantallasBluetoothTest.texto(ShadowDialog.getLatestDialog(), R.id.textoResultado1));
	}

	@Test
	public void invitadoRecibeLaPartidaYPierde() throws Exception {
		jugador("PLinvitado");
		BluetoothDevice anfitrion = PantallasBluetoothTest.dispositivo(OtroTelefono.MAC, "Anfitrion");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(anfitrion)));
		final Lista l = PantallasBluetoothTest.abrirParaResultado(PantallasBluetoothTest.modoBluetooth(), R.id.b_chooseclient, Lista.class);
		final ListView vinculados = l.findViewById(R.id.lista1);
		Espera.hasta(() -> vinculados.getAdapter().getCount() == 1);
		vinculados.performItemClick(vinculados.getAdapter().getView(0, null, vinculados), 0, 0);
		final JuegoLineasActivity j = Robolectric.buildActivity(JuegoLineasActivity.class,
				shadowOf(l).getNextStartedActivityForResult().intent).setup().get();
		OtroTelefono otro = OtroTelefono.delInvitado();
		// The guest first sends 0xFF 0xFF with its name. The host's presentation then sets the
		// limits, which the guest stores in Configuracion.
		assertEquals("PLinvitado", texto(otro.esperar(0xFF, 0xFF), 2));
		otro.enviar(OtroTelefono.presentacion(5000, -1, 20, true, "PLanfitrion"));
		empezada(j);
		Configuracion c = Configuracion.Init("");
		assertEquals(Arrays.asList("5000", "-1", "20", "Si"), Arrays.asList(c.getString("LimitePuntos"),
				c.getString("LimiteDiferencia"), c.getString("LimiteTiempo"), c.getString("LineasInvisibles")));
		assertEquals("PLanfitrion", j.rival.getName());

		// Scores are matched by name: the guest's own name goes to local and the other name goes
		// to rival.
		otro.enviar(OtroTelefono.puntuacion("PLinvitado", 700), OtroTelefono.puntuacion("PLanfitrion", 900));
		assertEquals(700, j.local.getPoints());
		assertEquals(900, j.rival.getPoints());
		List<String> pantalla = JuegoLineasActivityTest.cuadro(j);
		assertTrue(pantalla.toString(), pantalla.contains("700") && pantalla.contains("900"));

		otro.enviar(OtroTelefono.fin(j.getString(R.string.fin_por_puntos)));
		Espera.hasta(() -> j.isFinishing());
		Intent datos = shadowOf(j).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(j).getResultCode());
		// A received end gives a defeat status, and VictoriasBluetooth stays "0".
		assertEquals(j.getString(R.string.derrota) + "\n" + j.getString(R.string.fin_por_puntos), datos.getStringExtra("status"));
		assertEquals(Arrays.asList(700, 900), Arrays.asList(datos.getIntExtra("puntLocal", -1), datos.getIntExtra("puntRival", -1)));
		assertEquals("0", c.getString("VictoriasBluetooth"));
	}

	/** 1080 pixels wide, where a stroke from x 13 gives a fraction whose lowest byte is 0xFE. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void anfitrionTerminaPorDiferencia() throws Exception {
		final JuegoLineasActivity j = anfitrion("PLanfitrion", R.id.conf_diferencia, "LimiteDiferencia", "300");
		OtroTelefono otro = OtroTelefono.alAnfitrion(j);
		otro.enviar(OtroTelefono.bienvenida("PLinvitado"));
		empezada(j);
		// This checks the premise first. On this screen, x(13) has 0xFE as its lowest byte, the
		// same value as the score packet's first byte, and the segment must still arrive with that
		// value intact.
		assertEquals(0xFE, Float.floatToIntBits(x(13)) & 0xFF);
		JuegoLineasActivityTest.trazo(j.vista, 13, 20, 300, 20);
		assertEquals(x(13), numero(otro.esperarSegmento(), 0), 1e-6f);
		// A difference limit of 300 is passed by this single stroke, so the host ends the match by
		// difference.
		assertEquals(j.getString(R.string.fin_por_diferencia), texto(otro.esperar(0xFF, 0xFD), 2));
		Espera.hasta(() -> j.isFinishing());
		assertTrue(shadowOf(j).getResultIntent().getStringExtra("status").startsWith(j.getString(R.string.victoria)));
	}

	@Test
	public void nombresIgualesTerminanLaPartidaDelOtro() throws Exception {
		JuegoLineasActivity j = anfitrion("PLmismo");
		OtroTelefono otro = OtroTelefono.alAnfitrion(j);
		otro.enviar(OtroTelefono.bienvenida("PLmismo"));
		// If the guest sends the host's own name, the host sends an end packet with the same-names
		// reason.
		assertEquals(j.getString(R.string.bt_nombresig), texto(otro.esperar(0xFF, 0xFD), 2));
	}

	@Test
	public void elOtroSeVaYTerminaLaPartida() throws Exception {
		final JuegoLineasActivity j = anfitrion("PLanfitrion");
		OtroTelefono otro = OtroTelefono.alAnfitrion(j);
		otro.enviar(OtroTelefono.bienvenida("PLinvitado"));
		empezada(j);
		// The guest's goodbye ends the match, and the status names the player who disconnected.
		otro.enviar(OtroTelefono.adios());
		Espera.hasta(() -> j.isFinishing());
		assertTrue(shadowOf(j).getResultIntent().getStringExtra("status").endsWith(j.getString(R.string.bt_desconectado, "PLinvitado")));
	}

	/** The host listens 30 s for a phone, then gives up. */
	@Test
	public void sinNadieQueSeConecteNoEmpiezaLaPartida() throws Exception {
		long inicio = System.currentTimeMillis();
		final JuegoLineasActivity j = anfitrion("PLanfitrion");
		Espera.hasta(() -> !j.dialog.isShowing(), 40000);
		// The host listens for about 30 s, so the test allows up to 40 s and requires more than 28
		// s. No game thread is started and the view is never attached.
		assertTrue(System.currentTimeMillis() - inicio > 28000);
		assertNull(j.mThread);
		assertFalse(j.vista.isAttachedToWindow());
	}

	/** A phone that connects but says nothing for 20 s fails the connection. */
	@Test
	public void sinBienvenidaNoEmpiezaLaPartida() throws Exception {
		final JuegoLineasActivity j = anfitrion("PLanfitrion");
		OtroTelefono.alAnfitrion(j);
		// The connected phone never sends a welcome, so the dialog closes within 30 s. Three
		// seconds later there is still no game thread.
		Espera.hasta(() -> !j.dialog.isShowing(), 30000);
		Thread.sleep(3000);
		assertNull(j.mThread);
		assertFalse(j.vista.isAttachedToWindow());
	}

	@Test
	public void atrasAlConectarCancela() throws Exception {
		final JuegoLineasActivity j = anfitrion("PLanfitrion");
		Thread.sleep(300);
		// Pressing Back on the connecting dialog cancels the match with the "user closes" status.
		j.dialog.onBackPressed();
		Espera.hasta(() -> j.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(j).getResultCode());
		assertEquals(j.getString(R.string.usuario_cierra), shadowOf(j).getResultIntent().getStringExtra("status"));
	}
}
