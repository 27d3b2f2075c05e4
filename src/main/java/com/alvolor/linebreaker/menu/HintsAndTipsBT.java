package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Configuracion;

public class HintsAndTipsBT extends Activity {

	/**
	 * Cached the first time getHint or onCreate runs, then shared by all instances.
	 */
	private static String[] str_arr;

	public static String getHint(Context c) {
		if (str_arr == null) {
			str_arr = leeArray(c);
		}
		// Returns a random Bluetooth instruction and assumes the array is not empty.
		return str_arr[Utils.random(0, str_arr.length)];
	}

	private static String[] leeArray(Context c) {
		return c.getResources().getStringArray(R.array.instruccionesbluetooth);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (str_arr == null) {
			str_arr = leeArray(this);
		}
		// Creamos el LinearLayouts
		LinearLayout lt = new LinearLayout(this);
		Configuracion.filtroBG(getResources(), lt, 0xFFCB3EC9);
		// Controlamos que sonido va a ser el deseado
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Controlamos los margenes
		lt.setPadding(20, 20, 20, 20);
		// Damos orientación vertical
		lt.setOrientation(LinearLayout.VERTICAL);
		// Creamos el ScrollView y el LinearLayout Interno
		ScrollView sv = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Creamos el título
		TextView texto = new TextView(this);
		// Uses the same title string as HintsAndTips.
		texto.setText(getString(R.string.tips_and_hits));
		texto.setTextSize(30);
		texto.setGravity(Gravity.CENTER);
		lt.addView(texto);
		// Recorremos cada instrucción
		for (int i = 0; i < str_arr.length; i++) {
			// An empty TextView acts as a spacer before each instruction.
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
	private View crearVista(int i) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.WHITE);
		tv.setText(str_arr[i]);
		return tv;
	}

	/**
	 * Closes with no transition animation, like the other menus.
	 */
	public void finish() {
		super.finish();
		// Quitamos transiciones al salir
		overridePendingTransition(0, 0);
	}

}
