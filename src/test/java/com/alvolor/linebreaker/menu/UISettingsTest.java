/*
 * Checks that the settings screen shows and changes the shared Configuracion values, and that
 * leaving it writes them to settings.dat. A later launch's intro must load that file back over
 * whatever is in memory. A file that is too short instead makes the launch write a full file with
 * a new name.
 */
package com.alvolor.linebreaker.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.motor.Configuracion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UISettingsTest {

	static UISettings ajustes() {
		UIMainActivity a = MenuTest.menu();
		a.irAOpciones();
		return MenuTest.abrir(a, UISettings.class);
	}

	@Test
	public void ajustesSeGuardanYSeCarganEnLaIntro() throws Exception {
		Configuracion c = Configuracion.Init("");
		c.set("Nombre", "PL42");
		c.set("Sonido", "Si");
		c.set("Vibracion", "No");
		c.set("Consejos", "Si");
		c.set("MaxPuntuacion", "900");
		UISettings s = ajustes();
		CheckBox sonido = s.findViewById(R.id.cb_sound), vibracion = s.findViewById(R.id.cb_vibration);
		// The checkboxes mirror the values set above, and each click is stored at once, before the
		// screen is left.
		assertTrue(sonido.isChecked());
		assertFalse(vibracion.isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.cb_consejos)).isChecked());
		sonido.performClick();
		vibracion.performClick();
		assertEquals("No", c.getString("Sonido"));
		assertEquals("Si", c.getString("Vibracion"));

		s.findViewById(R.id.b_cp1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup ll = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		ColorPickerView v = (ColorPickerView) ll.getChildAt(0);
		// A tap at (90,90) in the colour picker is expected to give 0xFFFF8000. That value must
		// reach the store and the button's background, and the dialog must close.
		MenuTest.tocar(v, 90, 90);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(String.valueOf(0xFFFF8000), c.getString("Color1"));
		assertEquals(0xFFFF8000, ((ColorDrawable) s.findViewById(R.id.b_cp1).getBackground()).getColor());
		assertFalse(d.isShowing());

		s.onBackPressed();
		File ajustes = s.getFileStreamPath("settings.dat");
		// The file holds one value per line in a fixed order of 12: name, sound, vibration,
		// animation, four colours, best score, hints, best survival and Bluetooth wins.
		assertEquals(Arrays.asList("PL42", "No", "Si", c.getString("Animacion"), String.valueOf(0xFFFF8000), c.getString("Color2"),
				c.getString("Color3"), c.getString("Color4"), "900", "Si", c.getString("MaxSurvival"),
				c.getString("VictoriasBluetooth")), Files.readAllLines(ajustes.toPath()));

		c.set("Nombre", "otro");
		c.set("Sonido", "Si");
		c.set("Color1", "0");
		c.set("MaxPuntuacion", "1");
		// The in-memory values are changed first, so the checks below can only pass if the intro
		// reloaded the file.
		UIMainActivity.unavez = false;
		Robolectric.buildActivity(UIMainActivity.class).setup();
		assertEquals("PL42", c.getString("Nombre"));
		assertEquals("No", c.getString("Sonido"));
		assertEquals(String.valueOf(0xFFFF8000), c.getString("Color1"));
		assertEquals(900, c.getInteger("MaxPuntuacion"));

		Configuracion.fijarJugarSolo();
		JuegoLineasActivity j = Robolectric.buildActivity(JuegoLineasActivity.class, new Intent()).setup().get();
		// A solo game then paints the local player with Color1.
		assertEquals(0xFFFF8000, j.local.getColor());
	}

	@Test
	public void unArchivoCortoHaceUnNombreNuevo() throws Exception {
		UISettings s = ajustes();
		File ajustes = s.getFileStreamPath("settings.dat");
		// Only three lines are written, so the next launch must replace the file with all 12 lines
		// and a name other than PL1.
		Files.write(ajustes.toPath(), "PL1\nSi\nSi\n".getBytes());
		UIMainActivity.unavez = false;
		Robolectric.buildActivity(UIMainActivity.class).setup();
		List<String> lineas = Files.readAllLines(ajustes.toPath());
		assertEquals(12, lineas.size());
		assertNotEquals("PL1", lineas.get(0));
		assertEquals(lineas.get(0), Configuracion.Init("").getString("Nombre"));
	}
}
