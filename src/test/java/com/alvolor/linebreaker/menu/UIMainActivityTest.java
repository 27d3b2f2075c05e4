/*
 * Checks the first launch from an empty store: the intro view comes first, then the menu, and a
 * 12-line settings file is written with a generated name made of PL and digits.
 */
package com.alvolor.linebreaker.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvolor.linebreaker.Espera;
import com.alvolor.linebreaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIMainActivityTest {

	/** Starts the launcher as a fresh install: the intro runs, makes a name and shows the menu. */
	@Test
	public void primerInicioPasaPorLaIntroYGuardaElNombre() throws Exception {
		// unavez false makes the launcher play the intro, as on a fresh install.
		UIMainActivity.unavez = false;
		final UIMainActivity a = Robolectric.buildActivity(UIMainActivity.class).setup().get();
		File ajustes = a.getFileStreamPath("settings.dat");
		assertTrue(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0) instanceof VistaAnimacionInicial);
		Espera.hasta(() -> a.findViewById(R.id.b_play) != null);
		List<String> lineas = Files.readAllLines(ajustes.toPath());
		assertTrue(lineas.get(0), lineas.get(0).matches("PL\\d+"));
		assertEquals(12, lineas.size());
		assertNotNull(a.findViewById(R.id.b_creditos));
		assertTrue(menu(a) instanceof VistaBotonesMenu);

		// A second launch is expected to show the menu straight away.
		UIMainActivity b = Robolectric.buildActivity(UIMainActivity.class).setup().get();
		assertNotNull(b.findViewById(R.id.b_play));
	}

	/**
	 * Returns the last child of the parent that holds the play button, which the menu tests cast
	 * to VistaBotonesMenu.
	 */
	static View menu(UIMainActivity a) {
		ViewGroup raiz = (ViewGroup) a.findViewById(R.id.b_play).getParent();
		return raiz.getChildAt(raiz.getChildCount() - 1);
	}
}
