/*
 * Drives the launcher and the screens it opens under Robolectric. It checks that each button or
 * icon starts the expected activity, and that those screens show the right texts, records and
 * images. The static helpers are shared with the other test classes: menu builds the launcher,
 * abrir turns a recorded intent into a running activity, tocar sends a tap, and textos pulls the
 * texts out of the list screens. Configuracion.Init("") acts as one shared store, so values set
 * before a screen opens are the ones it reads.
 */
package com.alvolor.linebreaker.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.survivalmode.JuegoSurvivalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Setting unavez to true before building brings the launcher up on the menu;
	 * UIMainActivityTest sets it to false to get the intro instead.
	 */
	public static UIMainActivity menu() {
		UIMainActivity.unavez = true;
		return Robolectric.buildActivity(UIMainActivity.class).setup().get();
	}

	/**
	 * Presses play on a fresh launcher and opens the SoloMode screen it asks for.
	 */
	public static SoloMode modoSolo() {
		UIMainActivity a = menu();
		a.findViewById(R.id.b_play).performClick();
		return abrir(a, SoloMode.class);
	}

	/** Starts the screen that the activity asked for, as Android would. */
	public static <T extends Activity> T abrir(Activity desde, Class<T> clase) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// opened only once, and a wrong target fails here before any activity is built.
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	/**
	 * Sends a down and an up event at the same point and time, in the view's own coordinates, so
	 * the view sees a complete tap with no movement.
	 */
	public static void tocar(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	public static TextView[] textos(Activity a) {
		// Expects the content's first child to hold the title TextView at index 0 and a ScrollView
		// at index 1, whose LinearLayout holds the entries.
		ViewGroup lt = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup ll = (ViewGroup) ((ScrollView) lt.getChildAt(1)).getChildAt(0);
		// Texts sit at the odd children, so with 6 children the array has 6/2+1 = 4 slots: the
		// title, then children 1, 3 and 5.
		TextView[] t = new TextView[ll.getChildCount() / 2 + 1];
		t[0] = (TextView) lt.getChildAt(0);
		for (int i = 1; i < t.length; i++)
			t[i] = (TextView) ll.getChildAt(2 * i - 1);
		return t;
	}

	@Test
	public void losIconosDelMenuAbrenSuPantalla() {
		UIMainActivity a = menu();
		VistaBotonesMenu v = (VistaBotonesMenu) UIMainActivityTest.menu(a);
		// A tap at (2,2) before any draw must start nothing; rectsBot is read only after the
		// offscreen draw below.
		tocar(v, 2, 2);
		assertNull(shadowOf(a).getNextStartedActivity());
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// The first three icon rectangles must open these screens in this order, and the fourth
		// opens a dialog instead.
		Class<?>[] pantallas = { UISettings.class, HintsAndTips.class, HallOfFame.class };
		for (int i = 0; i < 3; i++) {
			Rect r = v.rectsBot[i];
			tocar(v, r.centerX(), r.centerY());
			assertEquals(pantallas[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		tocar(v, v.rectsBot[3].centerX(), v.rectsBot[3].centerY());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void salirCierraYLaIntroVuelveContinuarNo() {
		UIMainActivity a = menu();
		// Back shows an exit dialog: the negative button leaves the launcher running and the
		// positive one finishes it.
		a.onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// unavez is not reset here, yet the new launcher is expected to start on the intro again.
		UIMainActivity b = Robolectric.buildActivity(UIMainActivity.class).setup().get();
		assertTrue(((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0) instanceof VistaAnimacionInicial);
	}

	@Test
	public void creditosConEnlaces() {
		UIMainActivity a = menu();
		a.findViewById(R.id.b_creditos).performClick();
		TextView[] t = textos(abrir(a, Credits.class));
		String[] creditos = a.getResources().getStringArray(R.array.creditoscompletos);
		assertEquals(a.getString(R.string.txtcreditos), t[0].getText().toString());
		assertEquals(creditos.length + 1, t.length);
		boolean enlace = false;
		for (int i = 1; i < t.length; i++) {
			// Every credit line must accept link clicks, and at least one must carry a URLSpan.
			assertTrue(t[i].getMovementMethod() instanceof LinkMovementMethod);
			enlace |= ((Spanned) t[i].getText()).getSpans(0, t[i].length(), URLSpan.class).length > 0;
		}
		assertTrue(enlace);
	}

	@Test
	public void consejos() {
		UIMainActivity a = menu();
		VistaBotonesMenu v = (VistaBotonesMenu) UIMainActivityTest.menu(a);
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		// The second icon opens the hints screen, whose entries must match R.array.consejos one
		// for one and in order.
		tocar(v, v.rectsBot[1].centerX(), v.rectsBot[1].centerY());
		TextView[] t = textos(abrir(a, HintsAndTips.class));
		String[] consejos = a.getResources().getStringArray(R.array.consejos);
		assertEquals(a.getString(R.string.tips_and_hits), t[0].getText().toString());
		assertEquals(consejos.length + 1, t.length);
		for (int i = 0; i < consejos.length; i++)
			assertEquals(consejos[i], t[i + 1].getText().toString());
	}

	@Test
	public void hallOfFameSinRecordsYConRecords() {
		Configuracion c = Configuracion.Init("");
		// -1 is the value at which the screen should show its no-record text; Bluetooth wins start
		// at 0.
		c.set("MaxPuntuacion", "-1");
		c.set("MaxSurvival", "-1");
		c.set("VictoriasBluetooth", "0");
		UIMainActivity a = menu();
		a.irARecords();
		HallOfFame h = abrir(a, HallOfFame.class);
		assertEquals(h.getString(R.string.solo_norecordpoints), ((TextView) h.findViewById(R.id.bestchallenge)).getText().toString());
		assertEquals(h.getString(R.string.solo_norecordsurvival), ((TextView) h.findViewById(R.id.bestsurvival)).getText().toString());
		assertEquals(h.getString(R.string.bestbluetooth, 0), ((TextView) h.findViewById(R.id.bestbluetooth)).getText().toString());
		c.set("MaxPuntuacion", "1234");
		c.set("MaxSurvival", "17");
		// victoria adds one Bluetooth win, so the count shown goes from 0 to 1.
		Configuracion.victoria(h);
		a.irARecords();
		h = abrir(a, HallOfFame.class);
		assertEquals(h.getString(R.string.bestchallenge, 1234), ((TextView) h.findViewById(R.id.bestchallenge)).getText().toString());
		assertEquals(h.getString(R.string.bestsurvival, 17), ((TextView) h.findViewById(R.id.bestsurvival)).getText().toString());
		assertEquals(h.getString(R.string.bestbluetooth, 1), ((TextView) h.findViewById(R.id.bestbluetooth)).getText().toString());
	}

	@Test
	public void compartirMuestraLaImagen() {
		UISettings s = UISettingsTest.ajustes();
		s.findViewById(R.id.b_compartir).performClick();
		QRActivity q = abrir(s, QRActivity.class);
		LinearLayout raiz = (LinearLayout) ((ViewGroup) q.findViewById(android.R.id.content)).getChildAt(0);
		// The share screen must have a drawable in the ImageView at the start of its root layout.
		assertTrue(((ImageView) raiz.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void analiticaRecibeVistasYEventos() {
		SoloMode s = modoSolo();
		s.findViewById(R.id.b_choosechallenge).performClick();
		List<String> hits = new ArrayList<String>();
		// Analytics hits are read back from the log lines under the GoogleAnalyticsTracker tag,
		// and must include one page view and one button event with these labels.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			hits.add(l.msg);
		assertTrue(hits.toString(), hits.contains("UA-00000000-0 page /Inicio"));
		assertTrue(hits.toString(), hits.contains("UA-00000000-0 event Bot\u00f3n/Pulsado/Llena la pantalla=0"));
	}

	@Test
	public void menuDeJuegoAbreLosTresModos() {
		SoloMode s = modoSolo();
		// LimiteTiempo is set to 5 before challenge is chosen, and the click must put it back to
		// 60 and set ModoJuego to Solo.
		Configuracion.Init("").set("LimiteTiempo", "5");
		s.findViewById(R.id.b_choosechallenge).performClick();
		assertEquals(JuegoLineasActivity.class.getName(), shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals("Solo", Configuracion.Init("").getString("ModoJuego"));
		assertEquals("60", Configuracion.Init("").getString("LimiteTiempo"));
		// Challenge and survival are started for a result and Bluetooth with a plain start, so
		// each target is read from its own queue.
		s.findViewById(R.id.b_choosesurvival).performClick();
		assertEquals(JuegoSurvivalActivity.class.getName(), shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
		s.findViewById(R.id.b_choosebluetooth).performClick();
		assertEquals(ModoBluetooth.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
