/*
 * Solo-mode menu screen with three buttons: a challenge game, a survival game and a Bluetooth
 * mode. The challenge and survival games are started for a result, each under its own request
 * code. When one of them returns, onActivityResult reads its "score" extra and passes it to
 * getNuevaPuntuacion, which compares it with the stored best for that mode and saves any new best
 * to disk. It then shows a result dialog with the score and the best. The launch flags and the
 * finish override together turn off transition animations in both directions.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.survivalmode.JuegoSurvivalActivity;

public class SoloMode extends Activity {
	/**
	 * These request codes are how onActivityResult tells which game returned, so the two values
	 * must stay different.
	 */
	private static final int CODIGO_CHALLENGE = 0x112233;
	private static final int CODIGO_SURVIVAL = 0x112234;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.eleccionsolo);
		// Tints the layout's background using the view found by id, so it must run after
		// setContentView.
		Configuracion.filtroBG(this.getResources(), this.findViewById(R.id.llesolo),0xFF00FF1E);
		
		ImageView iv = (ImageView) findViewById(R.id.ivsolo);
		iv.setColorFilter(0xFF0000FF, PorterDuff.Mode.SRC_ATOP);
		
		iv = (ImageView) findViewById(R.id.ivbtsolo);
		iv.setColorFilter(0xFFCB3EC9, PorterDuff.Mode.SRC_ATOP);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final Button playB = (Button) findViewById(R.id.b_choosechallenge);
		playB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAnalytics.tracker.trackEvent("Bot\u00f3n", "Pulsado", "Llena la pantalla",0);
				Intent intent = new Intent(SoloMode.this, JuegoLineasActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// Runs before the launch, so whatever it sets in Configuracion is in place when
				// the challenge game starts.
				Configuracion.fijarJugarSolo();
				startActivityForResult(intent, CODIGO_CHALLENGE);
			}
		});
		final Button playO = (Button) findViewById(R.id.b_choosesurvival);
		playO.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAnalytics.tracker.trackEvent("Bot\u00f3n", "Pulsado", "Survival",0);
				Intent intent = new Intent(SoloMode.this, JuegoSurvivalActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, CODIGO_SURVIVAL); 
			}
		});
		final Button playM = (Button) findViewById(R.id.b_choosebluetooth);
		playM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GAnalytics.tracker.trackPageView("/Inicio/VersusBT");
				Intent intent = new Intent(SoloMode.this, ModoBluetooth.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Started without a request code, so the Bluetooth mode never reports back to
				// onActivityResult.
				startActivity(intent); 
			}
		});
	}

	/** Called after the other activity has finished
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Dialog dialog; 
		Bundle bundle;
		String texto;
		int max, numero_i;
		switch (requestCode) {
		case CODIGO_SURVIVAL:
			Log.e("HOLA", "Data="+data); 
			// A game that ends without a result intent is logged with score -1 and shows no
			// dialog. The early return also skips the super call at the end of the method.
			if (data==null) {
				GAnalytics.tracker.trackEvent("FinPartida", "Survival", "Puntuacion Survival", -1);
				return;
			} else { 
				bundle = data.getExtras(); 
				texto = bundle.getString("status"); 
				numero_i = bundle.getInt("score"); 
				// The returned value is the larger of this score and the stored best, so it is
				// never below numero_i.
				max = getNuevaPuntuacion("MaxSurvival", numero_i);
				
				GAnalytics.tracker.trackEvent("FinPartida", "Survival", "Puntuacion Survival", numero_i);

				dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialogresultado);
				// This "closed on purpose" title stays only when the score is negative; a score of
				// zero or more replaces it and also fills the first text line.
				dialog.setTitle(getString(R.string.closedonpurpose));
				if (numero_i>=0) {
					dialog.setTitle(R.string.linesurvived);
					TextView text = (TextView) dialog.findViewById(R.id.textoResultado1);
					text.setText(String.format(getString(R.string.solo_survival), numero_i)); 
				}
				TextView textVS2 = (TextView) dialog.findViewById(R.id.textoResultado2);
				// max can only be negative when both the score and the stored best are negative.
				// With a stored best of 12, a score of 15 is saved and gives max 15, which equals
				// the score and shows the red new-record text. A score of 9 gives max 12 and shows
				// the white record text. A score equal to the old best also counts as a new
				// record.
				if (max<0)
				  textVS2.setText(getString(R.string.solo_norecordsurvival));
				else
					if (max == numero_i) {
						textVS2.setText(String.format(getString(R.string.solo_newrecordsurvival),max));
						textVS2.setTextColor(0xFFFF0000);
					} else {
						textVS2.setText(String.format(getString(R.string.solo_recordsurvival),max));
						textVS2.setTextColor(0xFFFFFFFF);
					}

				// dialog is final so this anonymous listener can capture it and dismiss it.
				Button ok = (Button) dialog.findViewById(R.id.botonResultado); 
				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss(); 
					}});
				dialog.show();
			}
			break;
		case CODIGO_CHALLENGE:
			Log.e("HOLA", "Data="+data); 
			if (data==null) {
				GAnalytics.tracker.trackEvent("FinPartida", "Llena la pantalla", "Puntuacion LLP", -1);
				return;
			} else { 
				bundle = data.getExtras(); 
				texto = bundle.getString("status"); 
				numero_i = bundle.getInt("score"); 
				// The same flow as survival, but it keeps its best under the "MaxPuntuacion" key
				// and uses the points strings.
				max = getNuevaPuntuacion("MaxPuntuacion", numero_i);
				
				GAnalytics.tracker.trackEvent("FinPartida", "Llena la pantalla", "Puntuacion LLP", numero_i);

				dialog = new Dialog(this);
				dialog.setContentView(R.layout.dialogresultado);
				dialog.setTitle(getString(R.string.closedonpurpose));
				if (numero_i>=0) {
					dialog.setTitle(getString(R.string.timeisover)); 
					TextView text = (TextView) dialog.findViewById(R.id.textoResultado1);
					text.setText(String.format(getString(R.string.solo_points), numero_i)); 
				}
				TextView textVS2 = (TextView) dialog.findViewById(R.id.textoResultado2);
				if (max<0)
				  textVS2.setText(getString(R.string.solo_norecordpoints));
				else
					if (max == numero_i) {
						textVS2.setText(String.format(getString(R.string.solo_newrecordpoints),max));
						textVS2.setTextColor(0xFFFF0000);
						Log.e("FER","Alcanzado el maximo");
					} else {
						textVS2.setText(String.format(getString(R.string.solo_recordpoints),max));
						textVS2.setTextColor(0xFFFFFFFF);
						Log.e("FER", "No se ha alcanzado el maximo");
					}

				Button ok = (Button) dialog.findViewById(R.id.botonResultado); 
				ok.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss(); 
					}});
				dialog.show();
			}
			break;
		}

		// Reached only after a handled result or an unknown request code, because both null-data
		// branches return before this point.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the stored best under key cual as an integer. Only a strictly higher resultado
	 * overwrites it (stored as a string) and triggers a disk save, and the method returns the
	 * larger value. With a stored 40, a result of 55 saves "55" and returns 55, while a result of
	 * 30 writes nothing and returns 40.
	 */
	private int getNuevaPuntuacion(String cual, int resultado) {
		Log.d("HOLA", "Resultado= "+ resultado + ".");
		int tmp = resultado;
		Log.d("HOLA", "ANTERIOR= "+ Configuracion.Init("npunt0").getString(cual));

		int maxbefore = Configuracion.Init("npunt").getInteger(cual);
		if (tmp>maxbefore) {
			Configuracion.Init("npunt2").set(cual, String.valueOf(resultado));
			Configuracion.GuardarEnDisco(this);
		} else
			tmp = maxbefore;
		return tmp;
	}
	/**
	 * Finds the player name inside resultado and returns the text from one character after the
	 * name up to, but not including, the last character; it returns "0" when the name is absent.
	 * With the name "PL7" and the text "x PL7:42]", the index is 2, so the substring is (6, 8) and
	 * the result is "42".
	 */
	private String getNumero(String resultado) {
		String nombre = Configuracion.Init("").getString("Nombre");
		int tmp = resultado.indexOf(nombre);
		if (tmp<0) return "0";
		else return resultado.substring(tmp+nombre.length()+1, resultado.length()-1);

	}
	/**
	 * Suppresses the exit animation, to match the NO_ANIMATION flag used when the screens are
	 * launched.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}


}
