/*
 * Main menu entry activity. On the first creation in a process it shows the intro animation view,
 * which calls seguir when it ends to install the menu layout; later creations call seguir straight
 * away. It sets the line size used by the drawing code and starts analytics. Pressing back opens
 * an exit confirmation. salir resets the first-run flag, calls BSAActivity.disable and finishes,
 * and onDestroy flushes analytics and ends the session.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Configuracion;

import lib.bluetooth.bsa.BSAActivity;

public class UIMainActivity extends Activity {
	EditText ed;
	/**
	 * Static, so it lasts across activity recreation within one process; salir clears it so that
	 * the next launch plays the intro again.
	 */
	static boolean unavez = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		// The resource must hold an integer string or parseInt throws. It has to be set before
		// VistaAnimacionInicial is built, because pintarLinea reads Utils.tamPixel.
		Utils.tamPixel = Integer.parseInt(getString(R.string.TAM_LINEA));
		Log.e("HOLA","Usando TAM_LINEA=" + Utils.tamPixel); 
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Must come before any tracker call in this class, because every call goes through
		// GAnalytics.tracker.
		GAnalytics.init(this);
		GAnalytics.tracker.trackPageView("/Inicio");

		if (unavez==false) {
			unavez = true;
			GAnalytics.tracker.trackPageView("/Inicio/I");
			// The view swaps itself for the menu by calling seguir once its animation thread
			// finishes.
			setContentView(new VistaAnimacionInicial(UIMainActivity.this));
		} else {
			GAnalytics.tracker.trackPageView("/Inicio/II");
			seguir();
		}

	}

	/** Create Option Setting Screen */
	public void setOptionScreen() {   
		Intent i_set = new Intent(this, UISettings.class);
		i_set.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i_set);
	}

	/** Called after the other activity has finished */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String texto;
		int max, numero_i;
		Bundle bundle;
		switch (requestCode) {
		case 1234:
			Log.e("HOLA", "Data="+data);
			if (data==null)
				return;
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				bundle = data.getExtras();
				texto = bundle.getString("status");
				// Guards the indexOf call in getNuevaPuntuacion, which would throw on a null
				// string.
				if (texto==null)
					texto = "Vacio";
				numero_i = getNuevaPuntuacion(texto);
				builder.setMessage(texto+"\nMAX: "+numero_i)
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel(); 
					}
				});
				AlertDialog alert = builder.create();

				alert.show();
				getNuevaPuntuacion(texto);
				// The break sits inside the else block; the null branch leaves by return, which
				// skips super.
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
	/**
	 * Looks for the player name in resultado and parses the characters between one past the name
	 * and the last character as the score. With the name "PL5" and the text "PL5:42!", the
	 * substring is (4, 6), giving 42. If the name is absent it returns 0 and leaves the stored
	 * best alone. Otherwise it returns the larger of the score and "MaxPuntuacion", saving to disk
	 * only when the score is higher. Non-numeric text makes parseInt throw.
	 */
	private int getNuevaPuntuacion(String resultado) {
		int valant; 
		String nombre = Configuracion.Init("").getString("Nombre");
		int tmp = resultado.indexOf(nombre);
		int valor;
		if (tmp<0) valor = 0;
		else {
			valor = Integer.parseInt(resultado.substring(tmp+nombre.length()+1, resultado.length()-1));
			valant = Configuracion.Init("").getInteger("MaxPuntuacion");
			if (valor>valant) {
				Configuracion.Init("").set("MaxPuntuacion", String.valueOf(valor));
				Configuracion.GuardarEnDisco(this);
			} else
				valor = valant;
		}
		return valor;
	}
	void generarInicio() {
		// Builds a player name of "PL" plus a random number, using an upper argument of 1<<26
		// (67108864), then stores it under "Nombre" and writes it to disk.
		String nombre = "PL" + String.valueOf(Utils.random(0,1<<26));
		Configuracion.Init(nombre).set("Nombre", nombre);

		Log.d("HOLA", "Generado el nombre: " + nombre);
		Configuracion.GuardarEnDisco(this);  
	}
	
	public void seguir() {
		// Wrapped in runOnUiThread because the intro animation thread calls seguir, and
		// setContentView and the listeners must be set on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.menu); 
				ImageView cred = (ImageView) findViewById(R.id.b_creditos);
				cred.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						irACreditos();
					}
				});
				Button jugar = (Button) findViewById(R.id.b_play);
				jugar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						irAJugar();
					}
				});
			}
		});
	}
	
	public void irACreditos() { 
		Intent intent = new Intent(UIMainActivity.this, Credits.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent); 
	}
	public void irAConsejos() { 
		Intent intent = new Intent(UIMainActivity.this, HintsAndTips.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent); 
	}
	public void irAJugar() {
		Intent intent = new Intent(UIMainActivity.this, SoloMode.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent); 
	}
	public void irARecords() { 
		Intent intent = new Intent(UIMainActivity.this, HallOfFame.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent); 
	}
	public void irAOpciones() { 
		setOptionScreen(); 
	}

	void mostrarDialogSalida() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(getString(R.string.confirmationexit)); 
		alertDialog.setMessage(getString(R.string.confirmationexitinfobt)); 
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.actionexit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				salir();  
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.actioncontinueplaying), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}
	private void salir() {
		unavez = false;
		// Disables the Bluetooth helper before the activity finishes.
		BSAActivity.disable();
		UIMainActivity.this.finish();

	}

	public void onBackPressed() { 
		mostrarDialogSalida();
	}

	/**
	 * Pending hits are dispatched before super.onDestroy, and the session is stopped only after
	 * it.
	 */
	protected void onDestroy() {
		GAnalytics.tracker.dispatch();
		super.onDestroy();
		GAnalytics.tracker.stopSession();
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}


}
