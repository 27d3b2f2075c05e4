package com.alvolor.linebreaker.survivalmode;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class ThreadActualizacionSurvival extends Thread{
	private final static int NUMFRAMES_SECOND = 30;
	/**
	 * 1000/30 is 33 ms with integer division.
	 */
	private final static int MSECS_FRAME = 1000/NUMFRAMES_SECOND;

	private SurfaceHolder _surfaceHolder;
	private VistaSurvival _panel;
	private volatile boolean _run = false;
	private long tick, tack;

	public ThreadActualizacionSurvival(SurfaceHolder surfaceHolder, VistaSurvival panel) {
		super("Surface printer");
		_surfaceHolder = surfaceHolder;
		_panel = panel;
	}

	public void setRunning(boolean run) {
		_run = run;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("ThreadActualizacionSurvival");
		Canvas c;
		long time;
		while (_run) {
			c = null;

			try {
				// The canvas is locked before evolucion, so the step and its drawing share one
				// lock and post.
				c = _surfaceHolder.lockCanvas(null);
				_panel.evolucion();
				synchronized (_surfaceHolder) {

					tack = System.currentTimeMillis();
					// This sleeps so that frames start about 33 ms apart. For example, if tick was
					// 1000 and tack is 1020, it sleeps 13 ms. On the first frame tick is 0, so
					// time is negative and there is no sleep. tick is taken after the sleep.
					time = MSECS_FRAME+tick-tack;
					if(time > 1)
						try {
							sleep(time);
						} catch (InterruptedException e) {
						}
					tick = System.currentTimeMillis();
					_panel.onDraw(c);
				}
			} finally {
				// The finally block posts the canvas even if evolucion or onDraw throws.
				if (c != null) {
					_surfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
		Log.d("HOLA", "Fin bucle");
	}
}
