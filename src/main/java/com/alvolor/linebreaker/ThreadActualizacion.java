package com.alvolor.linebreaker;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class ThreadActualizacion extends Thread {

	private VistaJuego _panel;
	private SurfaceHolder _surfaceHolder;
	private volatile boolean _run = false;

	/**
	 * Integer division gives 33 ms per frame, about 30 frames per second.
	 */
	private final static int MSECS_FRAME = 1000 / 30;
	private long tick;
	private long tack;

	private static final int NUMFRAMES_SECOND = 30;

	public ThreadActualizacion(SurfaceHolder h, VistaJuego p) {
		super("Surface printer");
		_surfaceHolder = h;
		_panel = p;
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	@Override
	public void run() {
		Canvas c;
		Thread.currentThread().setName("ThreadActualizacion");
		while (_run) {
			c = null;
			try {
				c = _surfaceHolder.lockCanvas(null);
				_panel.evolucion();
				synchronized (_surfaceHolder) {
					tack = System.currentTimeMillis();

					// Time left in this frame's budget; tick starts at 0, so the first frame never
					// sleeps. tick is taken after the sleep, so the next budget starts when this
					// frame is drawn.
					long espera = tick + MSECS_FRAME - tack;
					if (espera > 1) {
						try {
							Thread.sleep(espera);
						} catch (InterruptedException e) {

						}

					}
					tick = System.currentTimeMillis();
					try {
						_panel.onDraw(c);

					} catch (Exception ex) {

					}
				}
			} finally {
				// lockCanvas can return null, and only a locked canvas may be posted.
				if (c != null) {
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
		Log.d("HOLA", "Fin bucle");
	}
}
