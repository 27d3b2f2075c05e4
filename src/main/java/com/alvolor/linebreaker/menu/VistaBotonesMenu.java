/*
 * Draws a four-button main menu and routes taps on it to the host activity, which must be a
 * UIMainActivity because init casts the context to it. Each button is a cloud bitmap with an icon
 * on top; the clouds get their colours at draw time from per-button Paint multiply filters. Every
 * draw recomputes the button rectangles from the canvas size, and touch handling hit-tests against
 * whatever rectangles the last draw left behind.
 */
package com.alvolor.linebreaker.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alvolor.linebreaker.R;

public class VistaBotonesMenu extends View {
	
	/**
	 * Button indices, shared by imgNube, imgIcono, rectsBot, rectsNub and mPaint, and by the
	 * switch in irA.
	 */
	private final int SET = 0;
	private final int INFO= 1;
	private final int HOF = 2;
	private final int SALIR=3;
	UIMainActivity intro;
	
	public VistaBotonesMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VistaBotonesMenu(Context context) {
		super(context);
		init(context);	
	}
	
	public VistaBotonesMenu(Context context,AttributeSet as,int i) {
		super(context,as,i);
		init(context);	
	}
	
	
	/**
	 * Builds four icon bitmaps, four cloud slots, four empty rectangles and four tinting Paints;
	 * until the first draw the rectangles stay empty, so no tap can match a button.
	 */
	private void init(Context c){
		intro = (UIMainActivity)c;
		imgNube= new Bitmap[4];
		imgIcono= new Bitmap[4];
		rectsBot = new Rect[4];
		rectsNub = new Rect[4];	
		BitmapDrawable bd;
        Bitmap bmp= BitmapFactory.decodeResource(getResources(), R.drawable.lineamono);
        bd = new BitmapDrawable(this.getResources(), bmp);
        LightingColorFilter lcf = new LightingColorFilter(0xFFFF0000,0x00000001);
        bd.setColorFilter(lcf );
        imgIcono[SET]=BitmapFactory.decodeResource(getResources(), R.drawable.opciones);
        imgNube[SET]=bd.getBitmap();
        bd.setColorFilter(0xFFBE00A1,PorterDuff.Mode.SRC_ATOP);
        imgIcono[INFO]=BitmapFactory.decodeResource(getResources(), R.drawable.ayuda);
        imgNube[INFO]=bd.getBitmap();
        bd.setColorFilter(0xFFFFBA00,PorterDuff.Mode.SRC_ATOP);
        imgIcono[HOF]=BitmapFactory.decodeResource(getResources(), R.drawable.records);
        imgNube[HOF]=bd.getBitmap();
        bd.setColorFilter(0xFFD90A00,PorterDuff.Mode.SRC_ATOP);
        imgIcono[SALIR]=BitmapFactory.decodeResource(getResources(), R.drawable.salir);
        imgNube[SALIR]=bd.getBitmap();
        for (int i = 0; i < 4; i++) {
			rectsBot[i]= new Rect();
			rectsNub[i]= new Rect();
		}
		mPaint = new Paint[4];
		for (int i = 0; i < mPaint.length; i++) {
			mPaint[i]=new Paint();
		}
		// Each Paint multiplies its cloud by a fixed colour, so the same cloud image shows up in a
		// different hue per button index.
		mPaint[0].setColorFilter(new PorterDuffColorFilter(0xFFFF7E00, PorterDuff.Mode.MULTIPLY));
		mPaint[1].setColorFilter(new PorterDuffColorFilter(0xFF3379FA, PorterDuff.Mode.MULTIPLY));
		mPaint[2].setColorFilter(new PorterDuffColorFilter(0xFFFFBA00, PorterDuff.Mode.MULTIPLY));
		mPaint[3].setColorFilter(new PorterDuffColorFilter(0xFFFA3333, PorterDuff.Mode.MULTIPLY));
	
		
			
	}
	
	private Paint[] mPaint;
	Bitmap[] imgNube;
	Bitmap[] imgIcono;
	Rect[] rectsBot;
	Rect[] rectsNub;
	@Override
	protected void dispatchDraw(Canvas c) {
		super.dispatchDraw(c);
		// Only three quarters of the canvas width and height feed the layout, so the icon
		// rectangles sit inside that region; a cloud can be stretched up to its right edge.
		calcularRects(c.getWidth()*3/4, c.getHeight()*3/4);
		Log.d("HOLA","XX"+(c.getHeight()*3/4));
		// The source rectangle is the whole bitmap, so each cloud is scaled to fill its rectsNub
		// entry under its own tinting Paint.
		c.drawBitmap(imgNube[0], new Rect(0,0,imgNube[0].getWidth(), imgNube[0].getHeight()), rectsNub[0], mPaint[0]);
		c.drawBitmap(imgNube[1], new Rect(0,0,imgNube[1].getWidth(), imgNube[1].getHeight()), rectsNub[1], mPaint[1]);
		c.drawBitmap(imgNube[2], new Rect(0,0,imgNube[2].getWidth(), imgNube[2].getHeight()), rectsNub[2], mPaint[2]);
		c.drawBitmap(imgNube[3], new Rect(0,0,imgNube[3].getWidth(), imgNube[3].getHeight()), rectsNub[3], mPaint[3]);
		// Icons are drawn after the clouds so they sit on top, with a plain Paint and no tint.
		Paint p = new Paint();
		for (int i = 0; i < 4; i++) {
			c.drawBitmap(imgIcono[i], new Rect(0,0,imgIcono[i].getWidth(), imgIcono[i].getHeight()), rectsBot[i], p);
		}
	}

	
	
	/**
	 * Lays the buttons out as a staircase of rows 5*despl apart, each shifted right as faltax
	 * halves. Example: w=600, h=945 gives despl=45; for i=0, faltax=300, so the icon spans x
	 * 240..420, y 45..225, and the cloud spans x 60..60+bitmap width, y 0..270. For i=1,
	 * faltax=150 and everything moves 150 right and 225 down. Icon rows span 4*despl and start
	 * 5*despl apart, so they never overlap.
	 */
	private void calcularRects(int w,int h){
		int despl =  h/21;
		int faltax= w;
		int incr=0;
		for (int i = 0; i < 4; i++) {
			faltax= faltax/2;
			rectsBot[i].top = despl + 5*despl*i;
			rectsBot[i].bottom = 5*despl + 5*despl*i ;
			rectsBot[i].left = (9*w)/10 - faltax;
			rectsBot[i].right = (9*w)/10 - faltax +despl*4;
			rectsNub[i].top = 5*despl*i;
			rectsNub[i].bottom = 6*despl + 5*despl*i;
			rectsNub[i].left = (9*w)/10 - faltax -despl*4;
			rectsNub[i].right = (9*w)/10 - faltax -despl*4 + imgNube[i].getWidth();
			// Stretches a cloud whose right edge falls short of w; a cloud that reaches it is
			// left as it is.
			if (rectsNub[i].right<w) 
				incr=w-rectsNub[i].right;
			else
				incr=0;
			rectsNub[i].right+=incr;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is consumed; because icon rows do not overlap, one press triggers at
		// most one button.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			int x=(int)event.getX();
			int y=(int)event.getY();
			for (int i = 0; i < 4; i++) {
				if(rectsBot[i].contains(x,y))
					irA(i);
			}
			return true;
			
		}else
			return super.onTouchEvent(event);
	}
	
	

	/**
	 * Maps a button index to the matching activity call; indices outside 0..3 do nothing.
	 */
	private void irA(int i) {
		switch (i) {
		case SET:
			intro.irAOpciones();
			break;
		case INFO:
			intro.irAConsejos();
			break;
		case HOF:
			intro.irARecords();
			break;
		case SALIR:
			intro.mostrarDialogSalida();
			break;
		default:
			break;
		}
	}

}
