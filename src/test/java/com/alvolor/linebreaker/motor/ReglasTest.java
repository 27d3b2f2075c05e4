/*
 * Unit checks of the game rules: when two segments cross, how nuevaLinea counts cut lines per
 * player, how the survival spawn interval shrinks with lines cut, and how a score list decides a
 * win.
 */
package com.alvolor.linebreaker.motor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvolor.linebreaker.interfaz.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import motor.Segmento;

@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

	@Test
	public void cruces() {
		Segmento h = new Segmento(0, 10, 100, 10, -1);
		assertTrue(Segmento.cortan(h, new Segmento(50, 0, 50, 20, -1)));
		assertTrue(Segmento.cortan(new Segmento(0, 0, 100, 100, -1), new Segmento(0, 100, 100, 0, -1)));
		// Touching at an end point counts as a cut; parallel segments, distant segments and
		// collinear segments with a gap do not.
		assertTrue(Segmento.cortan(h, new Segmento(100, 10, 120, 40, -1)));
		assertFalse(Segmento.cortan(h, new Segmento(0, 20, 100, 20, -1)));
		assertFalse(Segmento.cortan(h, new Segmento(150, 0, 150, 20, -1)));
		assertFalse(Segmento.cortan(new Segmento(5, 0, 5, 9, -1), new Segmento(5, 10, 5, 20, -1)));
	}

	/** Total cuts in the high half, own cuts against rival cuts in the low half; a stroke that cuts is not kept. */
	@Test
	public void cortesPropiosYAjenosEnUnTrazo() {
		Utils.ScreenX = 320;
		Utils.ScreenY = 470;
		Jugador yo = new Jugador("yo", 0xFFFF0000), otro = new Jugador("otro", 0xFF0000FF);
		Partida p = new Partida(yo, 2);
		p.recibirRival(otro);
		p.empezarPartida();
		p.computarLinea(new Segmento(10, 10, 10, 100, -1), yo);
		p.computarLinea(new Segmento(20, 10, 20, 100, -1), otro);
		p.computarLinea(new Segmento(30, 10, 30, 100, -1), otro);
		// Three lines are cut, 2 of the rival's and 1 of our own, and the low half is 1, that is
		// rival minus own; neither player scores.
		assertEquals((3 << 16) | 1, p.nuevaLinea(new Segmento(0, 50, 100, 51, -1)));
		assertEquals(0, yo.puntosSegmentos() + otro.puntosSegmentos());
		p.computarLinea(new Segmento(10, 10, 10, 100, -1), yo);
		p.computarLinea(new Segmento(20, 10, 20, 100, -1), yo);
		// Only the two new own lines are cut this time, so the first three no longer count; 0xFFFE
		// is -2 in the low 16 bits.
		assertEquals((2 << 16) | 0xFFFE, p.nuevaLinea(new Segmento(0, 50, 100, 51, -1)));
	}

	@Test
	public void lasLineasVienenMasDeprisaCuantasMasSeCortan() {
		Utils.ScreenX = 320;
		Utils.ScreenY = 470;
		Utils.tamPixel = 5;
		PartidaSurvival p = new PartidaSurvival(new Jugador("yo", 0xFFFF0000));
		p.mLineasMuertas = 10;
		p.mTiempoCrear = 0;
		// Only mTiempoLineaSig is checked, so any exception from evolucion is ignored; 10 dead
		// lines give 1000 ms and 250 give 900.
		try {
			p.evolucion();
		} catch (Exception e) {
		}
		assertEquals(1000, p.mTiempoLineaSig);
		p.mLineasMuertas = 250;
		p.mTiempoCrear = 0;
		try {
			p.evolucion();
		} catch (Exception e) {
		}
		assertEquals(900, p.mTiempoLineaSig);
	}

	@Test
	public void ganaQuienTieneMasPuntosTambienEmpatado() {
		// Each line is a name, a tab and points; a tie still wins, and a list without our name
		// loses.
		assertTrue(Utils.analizar("yo\t30\notro\t30\n", "yo"));
		assertFalse(Utils.analizar("yo\t29\notro\t30\n", "yo"));
		assertFalse(Utils.analizar("otro\t30\n", "yo"));
	}
}
