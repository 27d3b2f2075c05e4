/*
 * Intro animation view for UIMainActivity. The constructor loads the configuration from disk,
 * creating a player name if the load fails, and decodes three bitmaps. It then starts a thread
 * that steps frameno from 1 to 120 with a 25 ms sleep per step, plays sounds at frames 40 and 60,
 * and requests a redraw each step. When the loop ends it calls seguir to replace this view with
 * the menu. Each redraw paints the background and two panels that slide apart after frame 80, plus
 * a line shown between frames 40 and 80.
 */
package com.alvolor.linebreaker.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.alvolor.linebreaker.AudioEffects;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Configuracion;

public class VistaAnimacionInicial extends View {
	Bitmap dr1;
	Bitmap dr2;
	Bitmap fondo;

	Rect imizq;
	Rect imder;
	Rect im1;
	Rect im2;
	Rect imfondo;
	/**
	 * Volatile because the animation thread writes it while dispatchDraw and pintarLinea read it
	 * on the UI thread.
	 */
	volatile int frameno=0;
	AudioEffects mAudio;
	UIMainActivity intro;
	Paint pImg, pLinea;
	
	public VistaAnimacionInicial(Context context) {
		super(context); 
		mAudio = AudioEffects.Init(context, true);
		 
		// The context must be a UIMainActivity or this cast throws; the view later calls
		// generarInicio and seguir on it.
		intro = (UIMainActivity) context;
		Log.d("HOLA","Listo para cargar de disco..."); 
		if (Configuracion.cargarDesdeDisco(intro)==false)
			intro.generarInicio(); 

		dr1 = BitmapFactory.decodeResource(getResources(), R.drawable.fondoizquierda);
		dr2 = BitmapFactory.decodeResource(getResources(), R.drawable.fondoderecha);
		fondo = BitmapFactory.decodeResource(getResources(), R.drawable.fondomain);
		imfondo = new Rect(0,0,fondo.getWidth(),fondo.getHeight()); 
		pImg = new Paint();
		
		pLinea = new Paint();
		pLinea.setColor(0xFF8C07E4);
		pLinea.setStrokeCap(Cap.ROUND);
		pLinea.setAntiAlias(true);
		pLinea.setShadowLayer(5, 2, 2, 0x88000000);

		im1 = new Rect(0,0,dr1.getWidth(),dr1.getHeight());
		im2 = new Rect(0,0,dr2.getWidth(),dr2.getHeight());
		imizq = new Rect(0,0,0,0);
		imder = new Rect(0,0,0,0);

		final Thread th = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setName("AnimacionInicial"); 
				// 120 steps of 25 ms take about 3 seconds, plus the sound and redraw work.
				while (frameno<120) {
					frameno++;
					if (frameno==40) mAudio.play(AudioEffects.CREACION_LINEA, AudioEffects.VOL_ALTO);
					if (frameno==60) mAudio.play(AudioEffects.BORRAR_1, AudioEffects.VOL_ALTO);
					
					try {
						Thread.sleep(25);
					} catch (InterruptedException e) {
					}
					// postInvalidate is used because this runs off the UI thread.
					VistaAnimacionInicial.this.postInvalidate();
				}
				intro.seguir();
			}
		};

		th.start();
	}


	@Override
	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);

		// The panel rectangles are reset to fill the view on every draw, so the offset below comes
		// from frameno and never builds up from one frame to the next.
		imizq.bottom = this.getHeight();
		imizq.top = 0;
		imizq.left = 0;
		imizq.right = this.getWidth();
		imder.bottom = this.getHeight();
		imder.top = 0;
		imder.left = 0;
		imder.right = this.getWidth();

		c.drawBitmap(fondo, imfondo, new Rect(0,0,this.getWidth(),this.getHeight()), pImg);
		if (frameno>80) {
			int incr = (frameno-80);
			// The offset grows with the square of the frame count: at frame 90 it is 100/3, or 33
			// px, and at frame 120 it is 1600/3, or 533 px. imizq moves left and imder moves
			// right.
			incr = (int) (incr*incr/3.0f);
			imizq.left -= incr;
			imder.left += incr;
			imizq.right -= incr;
			imder.right += incr;
		}
		// dr2 is drawn first, so dr1 covers it wherever they overlap.
		c.drawBitmap(dr2, im2, imder, pImg);
		c.drawBitmap(dr1, im1, imizq, pImg);
		pintarLinea(frameno, c);
		
	} 
	
	/**
	 * The line always starts at the bottom center. For frames 41 to 59 its end moves linearly
	 * toward two thirds of the width at the top; at frame 50 it sits at width/2 + width/12 and
	 * height/2. The branch tests use the frameno field while the positions use the frame argument,
	 * and the only caller passes frameno.
	 */
	public void pintarLinea(int frame, Canvas c) {
		float x0,y0,x1,y1;
		x0 = this.getWidth()/2.0f;
		y0 = this.getHeight();
		x1 = this.getWidth() * 0.75f - this.getWidth()/20.0f;
		y1 = this.getHeight()/5.0f;
		
		int tl = Utils.tamPixel;
		if (frameno>40 && frameno <=80) {
			if (frameno<60) {
				x1 = this.getWidth()/2.0f + ((this.getWidth()*2.0f/3.0f) - this.getWidth()/2.0f) * (frame-40) / 20.0f;
				y1 = this.getHeight() - (frame-40)*this.getHeight()/20.0f;  
				pLinea.setStrokeWidth(tl*2);  
				c.drawLine(x0, y0, x1, y1, pLinea);
			} else {
				x1 = this.getWidth()*2.0f/3.0f;
				y1 = 0;   
				// Width shrinks linearly from 2·tl at frame 60 to tl at frame 80; at frame 70 it
				// is 1.5·tl.
				pLinea.setStrokeWidth(tl*2 - (frameno-60)/20.0f*tl);  
				c.drawLine(x0, y0, x1, y1, pLinea);
			}
		}

		
	}
}
