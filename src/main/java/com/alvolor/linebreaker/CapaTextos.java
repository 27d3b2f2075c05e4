package com.alvolor.linebreaker;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;

import com.alvolor.linebreaker.interfaz.Capa;
import com.alvolor.linebreaker.interfaz.Utils;

/**
 * Centered combo text that grows for mMaxFrames ticks of evolucion and then shrinks for twice as
 * many.
 */
public class CapaTextos extends Capa {
	//Objetos visuales y de texto.
	Paint mPaint;
	Activity mJuego;
	/**
	 * Static, so the string array is read once and shared; getTexto needs an instance to have been
	 * built first.
	 */
	static String[] textos=null;
	volatile String mTexto;
	volatile int mCont;
	volatile int mMaxFrames;
	int indiceTexto;

	//Constructor.
	public CapaTextos(Activity j) {
		mJuego=j;
		if (textos ==null) textos = cargarTextos();
		mTexto=null;
		mCont=0;
		mPaint=new Paint();
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(Color.BLACK);
		mPaint.setAntiAlias(true);
		mPaint.setShadowLayer(4, 2, 2, Color.DKGRAY);
		Typeface comboFont = Typeface.createFromAsset(mJuego.getAssets(),"fonts/SAF.otf");
		indiceTexto=-1;
		mPaint.setTypeface(comboFont);
	}
	
	private String[] cargarTextos() {
		return mJuego.getResources().getStringArray(R.array.combo);
	}

	//Funciones accesibles desde fuera:
	/**
	 * Mueve la logica en funcion de los frames transcurridos.
	 * Movemos el contador y borramos el texto cuando acaba el efecto.
	 */
	@Override
	public synchronized void evolucion(){
		if (mTexto!=null) {
			if (mCont<mMaxFrames) mCont++;
			else if (mCont<(mMaxFrames*3)) mCont++;
				else {
					mTexto=null;
					mCont=0;
				}
			super.evolucion();
		}
	}
	
	/**
	 * Pinta el texto actual.
	 */
	@Override
	public synchronized void pintate(Canvas c) {
		//Fases: primero upscale, luego reduce.
		float tam; //Tamanyo del texto.
		//Si tenemos texto y ademas estamos dentro del tiempo de animacion,notamos:
		if ((mTexto!=null)&&(mCont>0)){
			// Size peaks at frames²/25 and then falls by (mCont-frames)²/100; with 30 frames it
			// reaches 36 at tick 30 and 0 at tick 90, when evolucion clears the text.
			if (mCont<mMaxFrames) tam = mCont*mCont/25f;
			else tam = (mMaxFrames*mMaxFrames/25f)-(mCont-mMaxFrames)*(mCont-mMaxFrames)/100f;
			mPaint.setTextSize(Utils.tamPixel*tam);
			c.drawText(mTexto, Utils.ScreenX/2f,Utils.ScreenY/2f, mPaint);
		}
		
	}
	
	/**
	 * Utilizar esta funcion para poner texto.
	 * @param texto Indice del texto a mostrar.
	 * @param frames Frames que va a estar visible.
	 */
	public synchronized  void setTexto(int texto,int frames) {
		// texto must be a valid index into textos; setting mCont back to 0 restarts the animation
		// even if a text is already showing.
		mTexto=textos[texto];
		mMaxFrames=frames;
		mCont=0;
	}
	
	/**
	 * Funcion para obtener un texto aleatorio.
	 * @return ID del texto.
	 */
	public static int getTexto() {
		return Utils.random(0, textos.length);
	}
}
