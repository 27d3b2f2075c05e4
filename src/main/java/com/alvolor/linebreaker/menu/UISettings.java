/*
 * Settings screen that binds three checkboxes and two color-picker buttons to one Configuracion
 * instance. Each change is written into that instance right away: "Si" or "No" for a checkbox, and
 * a color as a decimal integer string. Only onBackPressed writes these values to disk. A share
 * button opens QRActivity.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.motor.Configuracion;

public class UISettings extends Activity { 

	EditText ed;
	Button b_cp1, b_cp2;
	CheckBox cb_sound, cb_vibration, cb_consejos;
	private ColorPickerDialog cpd1, cpd2;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		GAnalytics.tracker.trackPageView("/Inicio/Opciones");

		// Final so that every listener below writes into this same instance.
		final Configuracion conf = Configuracion.Init("UISettings");

		setContentView(R.layout.settings);
		Configuracion.filtroBG(this.getResources(), this.findViewById(R.id.llsettings),0xFFFF7E00);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		b_cp1 = (Button) findViewById(R.id.b_cp1);
		b_cp2 = (Button) findViewById(R.id.b_cp2);
		cb_sound = (CheckBox) findViewById(R.id.cb_sound);
		// Each checkbox starts from the stored boolean of its key.
		if (conf.getBoolean("Sonido"))
			cb_sound.setChecked(true);
		else
			cb_sound.setChecked(false);
		cb_vibration = (CheckBox) findViewById(R.id.cb_vibration);
		if (conf.getBoolean("Vibracion"))
			cb_vibration.setChecked(true);
		else
			cb_vibration.setChecked(false);
		cb_consejos = (CheckBox) findViewById(R.id.cb_consejos);
		if (conf.getBoolean("Consejos"))
			cb_consejos.setChecked(true);
		else
			cb_consejos.setChecked(false);

		cpd1 = new ColorPickerDialog(UISettings.this, new OnColorChangedListener() { 
			public void colorChanged(int color) {
				b_cp1.setBackgroundColor(color);
				conf.set("Color1", Integer.toString(color));
			}
		}, Integer.parseInt(conf.getString("Color1")));
		b_cp1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cpd1.show();
			}
		});
		cpd2 = new ColorPickerDialog(UISettings.this, new OnColorChangedListener() {

			public void colorChanged(int color) {
				b_cp2.setBackgroundColor(color);
				conf.set("Color2", Integer.toString(color));
			}
		}, Integer.parseInt(conf.getString("Color2")));

		b_cp2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cpd2.show();
			}
		});
		Button b_compartir = (Button) findViewById(R.id.b_compartir); 
		b_compartir.setOnClickListener(new OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				GAnalytics.tracker.trackEvent("Botón", "Pulsado", "Opciones/Compartir",0);
				Intent intent = new Intent(UISettings.this, QRActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);    
			}
		});

		// Only the second picker's window is sized, to 500 by 500 pixels; the first keeps its
		// default size.
		Window w = cpd2.getWindow();
		w.setLayout(500, 500);

		// The buttons show the saved colors before the user opens a picker.
		b_cp1.setBackgroundColor(Integer.parseInt(conf.getString("Color1")));
		b_cp2.setBackgroundColor(Integer.parseInt(conf.getString("Color2")));

		cb_consejos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The checkbox state is read at click time, after the click has already toggled
				// it, so "Si" is stored exactly when the box ends up checked.
				if (cb_consejos.isChecked())
					conf.set("Consejos", "Si");
				else
					conf.set("Consejos","No");
			}
		});
		cb_sound.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cb_sound.isChecked())
					conf.set("Sonido", "Si");
				else
					conf.set("Sonido","No");
			}
		});
		cb_vibration.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cb_vibration.isChecked())
					conf.set("Vibracion", "Si");
				else
					conf.set("Vibracion","No");
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Saves before super.onBackPressed finishes the activity; within this class, setting
		// changes reach disk only through this path.
		Configuracion.GuardarEnDisco(this);
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}


}
