/*
 * Tests the Bluetooth screens under Robolectric: the Bluetooth menu, the host's match setup
 * (Conf_Partida), and the device list (Lista). Each screen is opened from the real button of the
 * screen before it, and the started intent is used to build the next one, so extras carry through.
 * Requests to turn Bluetooth on or to become discoverable are answered through OtroTelefono. Each
 * flow ends by checking what the screen stores in Configuracion, which activity it starts, and how
 * it shows a match result.
 */
package com.alvolor.linebreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvolor.linebreaker.configuracion.Conf_Partida;
import com.alvolor.linebreaker.listabt.Lista;
import com.alvolor.linebreaker.menu.HintsAndTipsBT;
import com.alvolor.linebreaker.menu.MenuTest;
import com.alvolor.linebreaker.menu.ModoBluetooth;
import com.alvolor.linebreaker.menu.QRActivity;
import com.alvolor.linebreaker.menu.SoloMode;
import com.alvolor.linebreaker.motor.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import lib.bluetooth.bsa.OtroTelefono;

@RunWith(RobolectricTestRunner.class)
public class PantallasBluetoothTest {

	/**
	 * Goes through the solo menu to reach the Bluetooth menu, the same way a user would.
	 */
	public static ModoBluetooth modoBluetooth() {
		SoloMode s = MenuTest.modoSolo();
		s.findViewById(R.id.b_choosebluetooth).performClick();
		return MenuTest.abrir(s, ModoBluetooth.class);
	}

	/**
	 * Clicks the button, checks which class the started request targets, and then builds that
	 * activity from the same intent. Taking the request also removes it from the shadow's queue.
	 */
	static <T extends Activity> T abrirParaResultado(Activity desde, int boton, Class<T> clase) {
		desde.findViewById(boton).performClick();
		ShadowActivity.IntentForResult i = shadowOf(desde).getNextStartedActivityForResult();
		assertEquals(clase.getName(), i.intent.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i.intent).setup().get();
	}

	static BluetoothDevice dispositivo(String mac, String nombre) {
		// Creates a Robolectric device with the given MAC address; the name is set on its shadow.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(nombre);
		return d;
	}

	static String texto(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The result dialog of the setup screen and the device list. */
	static void resultado(Activity a) {
		// Scores of 5 and 3 give the match-end dialog showing both scores. Scores of 0 and 0
		// instead show "closed on purpose". The expected texts are the default-locale strings.
		shadowOf(a).receiveResult(new Intent(a, JuegoLineasActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("puntLocal", 5).putExtra("puntRival", 3));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.matchends), shadowOf(d).getTitle().toString());
		assertEquals("Your score: 5", texto(d, R.id.textoResultado1));
		assertEquals("Rival's score: 3", texto(d, R.id.textoResultado2));
		shadowOf(a).receiveResult(new Intent(a, JuegoLineasActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("puntLocal", 0).putExtra("puntRival", 0));
		assertEquals(a.getString(R.string.closedonpurpose), texto(ShadowDialog.getLatestDialog(), R.id.textoResultado1));
	}

	@Test
	public void menuBluetoothAbreSusPantallasYMuestraElEstado() {
		ModoBluetooth m = modoBluetooth();
		// Server and client open their screens for a result, while share starts QRActivity as a
		// plain activity.
		m.findViewById(R.id.b_chooseserver).performClick();
		assertEquals(Conf_Partida.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		m.findViewById(R.id.b_chooseclient).performClick();
		assertEquals(Lista.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		m.findViewById(R.id.bshare).performClick();
		assertEquals(QRActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		HintsAndTipsBT h = abrirParaResultado(m, R.id.img_ayuda, HintsAndTipsBT.class);
		TextView[] t = MenuTest.textos(h);
		String[] instrucciones = h.getResources().getStringArray(R.array.instruccionesbluetooth);
		// The first TextView on the hints screen is not one of the instructions, which is why the
		// text indexes are offset by one.
		assertEquals(instrucciones.length + 1, t.length);
		for (int i = 0; i < instrucciones.length; i++)
			assertEquals(instrucciones[i], t[i + 1].getText().toString());

		// When the list comes back cancelled with a status extra, the menu shows that status in an
		// alert.
		shadowOf(m).receiveResult(new Intent(m, Lista.class), Activity.RESULT_CANCELED,
				new Intent().putExtra("status", m.getString(R.string.bt_no_activado)));
		assertEquals(m.getString(R.string.bt_no_activado), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void configuracionSinBluetoothSeCierraConElEstado() throws Exception {
		// Bluetooth is off, so the screen asks to turn it on. Answering that request with a cancel
		// closes the screen with the "not activated" status.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		final Conf_Partida c = abrirParaResultado(modoBluetooth(), R.id.b_chooseserver, Conf_Partida.class);
		OtroTelefono.responder(c, BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
		Espera.hasta(() -> c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertEquals(c.getString(R.string.bt_no_activado), shadowOf(c).getResultIntent().getStringExtra("status"));
	}

	/** Recreated while it asks to turn Bluetooth on: the old screen's thread stops waiting, the new one asks again. */
	@Test
	public void configuracionRecreadaSueltaElHiloViejo() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ModoBluetooth m = modoBluetooth();
		m.findViewById(R.id.b_chooseserver).performClick();
		ActivityController<Conf_Partida> pantalla = Robolectric.buildActivity(Conf_Partida.class,
				shadowOf(m).getNextStartedActivityForResult().intent).setup();
		final Conf_Partida vieja = pantalla.get();
		// The test waits until the old screen has sent its enable request, then recreates it. The
		// old screen finishes, and an OK given to the new screen leaves it open.
		Espera.hasta(() -> shadowOf(vieja).peekNextStartedActivityForResult() != null);
		pantalla.recreate();
		Espera.hasta(() -> vieja.isFinishing());
		OtroTelefono.responder(pantalla.get(), BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_OK);
		Thread.sleep(300);
		assertFalse(pantalla.get().isFinishing());
	}

	@Test
	public void configuracionDeLaPartidaDelAnfitrion() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Conf_Partida c = abrirParaResultado(modoBluetooth(), R.id.b_chooseserver, Conf_Partida.class);
		CheckBox primero = c.findViewById(R.id.conf_primero), tiempo = c.findViewById(R.id.conf_tiempo);
		SeekBar seekPrimero = c.findViewById(R.id.seekPrimero), seekTiempo = c.findViewById(R.id.seekTiempo);
		// Each SeekBar is enabled only when its box is ticked. The difference bar stays off
		// because its box is never clicked.
		assertFalse(seekPrimero.isEnabled());
		primero.performClick();
		tiempo.performClick();
		assertTrue(seekPrimero.isEnabled());
		assertTrue(seekTiempo.isEnabled());
		assertFalse(((SeekBar) c.findViewById(R.id.seekDiferencia)).isEnabled());
		seekPrimero.setProgress(12345);
		// A progress value of 12345 gives the label 62000, which is later stored as LimitePuntos.
		// Progress 33 gives 60 and progress 1500 gives 21000.
		assertEquals(c.getString(R.string.conf_primero, 62000), primero.getText().toString());
		seekTiempo.setProgress(33);
		assertEquals(c.getString(R.string.conf_tiempo, 60), tiempo.getText().toString());
		((SeekBar) c.findViewById(R.id.seekDiferencia)).setProgress(1500);
		assertEquals(c.getString(R.string.conf_diferencia, 21000), ((CheckBox) c.findViewById(R.id.conf_diferencia)).getText().toString());
		((CheckBox) c.findViewById(R.id.conf_ciego)).performClick();

		c.findViewById(R.id.conf_visible).performClick();
		// Answering the discoverable request with 300 returns the intent the screen sent, which
		// asked for a duration of 300.
		Intent visible = OtroTelefono.responder(c, BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, 300);
		assertEquals(300, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

		// MACBluetooth is set to AA first, so the "No" read back after create shows that the host
		// overwrites it.
		Configuracion.Init("").set("MACBluetooth", "AA");
		c.findViewById(R.id.conf_crear).performClick();
		Configuracion conf = Configuracion.Init("");
		// The difference limit is stored as -1 because its box is unticked, even though its bar
		// was moved. LineasInvisibles is "Si" because of the conf_ciego click.
		assertEquals(Arrays.asList("BT", "Si", "No", "62000", "-1", "60", "Si"), Arrays.asList(conf.getString("ModoJuego"),
				conf.getString("Servidor"), conf.getString("MACBluetooth"), conf.getString("LimitePuntos"),
				conf.getString("LimiteDiferencia"), conf.getString("LimiteTiempo"), conf.getString("LineasInvisibles")));
		assertEquals(JuegoLineasActivity.class.getName(), shadowOf(c).getNextStartedActivityForResult().intent.getComponent().getClassName());
		resultado(c);
	}

	@Test
	public void listaSinBluetoothSeCierraConElEstado() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		final Lista l = abrirParaResultado(modoBluetooth(), R.id.b_chooseclient, Lista.class);
		OtroTelefono.responder(l, BluetoothAdapter.ACTION_REQUEST_ENABLE, Activity.RESULT_CANCELED);
		Espera.hasta(() -> l.isFinishing());
		assertEquals(l.getString(R.string.bt_no_activado), shadowOf(l).getResultIntent().getStringExtra("status"));
	}

	@Test
	public void listaDeDispositivosVinculadosYCercanos() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(
				Arrays.asList(dispositivo(OtroTelefono.MAC, "Anfitrion"))));
		final Lista l = abrirParaResultado(modoBluetooth(), R.id.b_chooseclient, Lista.class);
		final ListView vinculados = l.findViewById(R.id.lista1), cercanos = l.findViewById(R.id.lista2);
		Espera.hasta(() -> vinculados.getAdapter().getCount() == 1);
		View fila = vinculados.getAdapter().getView(0, null, vinculados);
		assertEquals("Anfitrion", ((TextView) fila.findViewById(R.id.toptext)).getText().toString());
		assertEquals(OtroTelefono.MAC, ((TextView) fila.findViewById(R.id.bottomtext)).getText().toString());

		final View actualizar = l.findViewById(R.id.actualizar), progreso = l.findViewById(R.id.progressBar);
		// Refresh hides its own button and shows the progress bar until discovery finishes.
		actualizar.performClick();
		assertEquals(View.GONE, actualizar.getVisibility());
		assertEquals(View.VISIBLE, progreso.getVisibility());
		Espera.hasta(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
		Thread.sleep(200);
		// The found device fills the second list. The finished broadcast brings back the refresh
		// button and hides the progress bar.
		l.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, dispositivo("66:55:44:33:22:11", "Cerca")));
		l.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Espera.hasta(() -> cercanos.getAdapter().getCount() == 1 && actualizar.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, progreso.getVisibility());
		fila = cercanos.getAdapter().getView(0, null, cercanos);
		assertEquals("Cerca", ((TextView) fila.findViewById(R.id.toptext)).getText().toString());

		// Clicking a nearby device stores its MAC. Clicking the bonded host afterwards stores
		// client mode with the host's MAC.
		cercanos.performItemClick(fila, 0, 0);
		assertEquals("66:55:44:33:22:11", Configuracion.Init("").getString("MACBluetooth"));
		vinculados.performItemClick(vinculados.getAdapter().getView(0, null, vinculados), 0, 0);
		Configuracion conf = Configuracion.Init("");
		assertEquals(Arrays.asList("BT", "No", OtroTelefono.MAC), Arrays.asList(conf.getString("ModoJuego"),
				conf.getString("Servidor"), conf.getString("MACBluetooth")));
		// Both clicks start an activity. This drops the first request so that the game checked
		// next is the one from the bonded-device click.
		shadowOf(l).getNextStartedActivityForResult();
		assertEquals(JuegoLineasActivity.class.getName(), shadowOf(l).getNextStartedActivityForResult().intent.getComponent().getClassName());
		resultado(l);
	}
}
