/*
 * Shows the credits as a screen with a fixed, centered title above a scroll view of every credit
 * string from a resource array. Each string is parsed from HTML, so links inside it can be tapped.
 * The parsed array is cached in a static field shared with getHint, which returns one randomly
 * chosen credit. Whichever of the two runs first loads the array, and later calls reuse it.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Configuracion;

public class Credits extends Activity {
	
	private static Spanned[] str_arr;
	
	public static Spanned getHint(Context c){
		if(str_arr == null){
			str_arr = leeArray(c);
		}
		return str_arr[Utils.random(0, str_arr.length)];
	}
	
	/**
	 * Converts every HTML string in the credits array to a Spanned, keeping the same order and
	 * length. getHint and crearVista can then index it directly.
	 */
	private static Spanned[] leeArray(Context c){
		String[] tmp =  c.getResources().getStringArray(R.array.creditoscompletos);
		Spanned[] finales = new Spanned[tmp.length];
		for(int i = 0; i < finales.length; i++){
			finales[i] = Html.fromHtml(tmp[i]);
		}
		return finales;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAnalytics.tracker.trackPageView("/Inicio/Créditos");
        if(str_arr == null){
    		str_arr = leeArray(this);
    	}
        // Creamos el LinearLayouts
		LinearLayout lt = new LinearLayout(this);
		lt.setPadding(20, 20, 20, 20);
		Configuracion.filtroBG(getResources(), lt, Color.GRAY);
		// Damos orientación vertical
		lt.setOrientation(LinearLayout.VERTICAL);
		// Activamos el control del volumen de la música
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Creamos el ScrollView y el LinearLayout Interno
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Creamos el título
		TextView texto = new TextView(this);
		texto.setText(getString(R.string.txtcreditos));
		texto.setTextSize(30);
		texto.setGravity(Gravity.CENTER);
		// The title goes into the outer layout rather than the scrolled one, so it stays in place
		// while the credits scroll beneath it.
		lt.addView(texto);
		// Recorremos cada crédito
		for(int i = 0; i < str_arr.length; i++){
			// An empty TextView goes before each credit as a spacer, so the list alternates blank
			// line, credit.
			ll.addView(new TextView(this));
			ll.addView(crearVista(i));
		}
		// Ajustamos los LinearLayout
		sv.addView(ll);
		lt.addView(sv);
        // Cargamos al vista
		setContentView(lt);
	}
	
	// Retorna una vista con el string i de los cargados
	private View crearVista(int i){
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setLinkTextColor(0xFFFF8000);
		tv.setText(str_arr[i], TextView.BufferType.SPANNABLE);
		// LinkMovementMethod is what makes the links in the parsed HTML respond to taps. Without
		// it they would only be drawn in the link color.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Seteamos tamaño de texto
		tv.setTextSize(Utils.tamPixel * 3);
		return tv;
	}
	
	public void finish() {
	    super.finish();
	    // Quitamos transiciones al salir
	    overridePendingTransition(0,0);
	}
	
}
