package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.motor.Configuracion;

public class HallOfFame extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAnalytics.tracker.trackPageView("/Inicio/Records");
        // Cargamos las preferencias
        Configuracion conf = Configuracion.Init("UISettings");
        setContentView(R.layout.halloffame);
        Configuracion.filtroBG(getResources(),  findViewById(R.id.llhalloffame), 0xFFFFBA00);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Obtenemos el primer texto
        TextView tv1 = (TextView)findViewById(R.id.bestchallenge);
        // Obtenemos record
        int punt = conf.getInteger("MaxPuntuacion");
        // Si está vacío o nulo ponemos cadena por defecto para no engañar
        if(punt < 0) {
        	tv1.setText(getString(R.string.solo_norecordpoints));
        } else {
        	// Cambiamos el string de primer TextView
        	tv1.setText(String.format(getString(R.string.bestchallenge),punt));
        }
        // Obtenemos el segundo texto
        tv1 = (TextView)findViewById(R.id.bestsurvival);
        // Obtenemos puntos de supervivencia
        punt = conf.getInteger("MaxSurvival");
        // Si está vacío o nulo ponemos cadena por defecto para no engañar
        if(punt < 0 ) {
        	tv1.setText(getString(R.string.solo_norecordsurvival));
        } else {
        	// Cambiamos el string del segundo TextView
        	tv1.setText(String.format(getString(R.string.bestsurvival),punt));
        }
        // Obtenemos el tercer texto
        tv1 = (TextView)findViewById(R.id.bestbluetooth);
        	// Cambiamos el string del tercer TextView
        	tv1.setText(String.format(getString(R.string.bestbluetooth) ,conf.getInteger("VictoriasBluetooth")));
	}
	
	/**
	 * Closes with no transition, like the other menu screens.
	 */
	public void finish() {
	    super.finish();
	    overridePendingTransition(0,0);
	}
}
