/*
 * Game-setup screen for a Bluetooth match. Three checkboxes each enable a seek bar that sets a
 * points, difference or time limit, and the ciego checkbox sets invisible lines. Moving a seek bar
 * rewrites its checkbox label with the rounded value. Pressing crear writes every option into the
 * Configuracion returned by fijarJugarBT and starts JuegoLineasActivity for a result, whose scores
 * onActivityResult shows in a dialog. myCheckListener reaches into the seek bar fields of this
 * activity, so those fields are shared package state.
 */
package com.alvolor.linebreaker.configuracion;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.motor.Configuracion;

import lib.bluetooth.bsa.BSAActivity;

public class Conf_Partida extends BSAActivity implements SeekBar.OnSeekBarChangeListener{
	Button crear;
    CheckBox primero, diferencia,tiempo,ciego;
    SeekBar seekPrimero,seekDiferencia, seekTiempo;
    TextView textDiferencia,textPrimero,textTiempo;
    Button visible;
    
    /**
     * Default limits for points, point difference and seconds. Each seek bar's progress holds the
     * value minus a fixed offset.
     */
    final int INIT_PRIM=200000;
    final int INIT_DIF=50000;
    final int INIT_TIEM=120;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracionpartida);
        
        Configuracion.filtroBG(getResources(),findViewById(R.id.llconf), 0xFF808080);        
        
        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        primero=(CheckBox)findViewById(R.id.conf_primero);
        // Labels start with the defaults until a seek bar moves.
        String text = String.format(getString(R.string.conf_primero),INIT_PRIM);
        primero.setText(text);
        diferencia=(CheckBox)findViewById(R.id.conf_diferencia);
        text = String.format(getString(R.string.conf_diferencia),INIT_DIF);
        diferencia.setText(text);        
        tiempo=(CheckBox)findViewById(R.id.conf_tiempo);
        text = String.format(getString(R.string.conf_tiempo),INIT_TIEM);
        tiempo.setText(text);
        
        // The listener reads the seek bar fields only when clicked, so assigning them further down
        // in this method is enough.
        primero.setOnClickListener(new myCheckListener(this));
        diferencia.setOnClickListener(new myCheckListener(this));
        tiempo.setOnClickListener(new myCheckListener(this));
        
        ciego=(CheckBox)findViewById(R.id.conf_ciego);
        visible=(Button)findViewById(R.id.conf_visible);
        crear=(Button)findViewById(R.id.conf_crear);

	    visible.setOnClickListener(new View.OnClickListener() {
	    	 public void onClick(View v) {  
	    		 // The Bluetooth visibility request runs on a new thread instead of on the UI
	    		 // thread that delivers the click.
	    		 Thread th=new Thread() {
	    			 public void run() {
	    				 bt_setVisibility(true);
	    			 }
	    		 };
	    		 th.start();
	    	 }
	    });
	    
	    crear.setOnClickListener(new View.OnClickListener() {	    	 
	    	public void onClick(View v) {
	    		GAnalytics.tracker.trackEvent("Botón","Pulsado","Intento de Conexión Servidor",0);  
	    		Configuracion conf=Configuracion.fijarJugarBT(true,"No");
	    		// Every limit starts at -1 and invisible lines at "No", and only checked options
	    		// overwrite them.
	    		conf.set("LimitePuntos", Integer.toString(-1));
	    		conf.set("LimiteDiferencia", Integer.toString(-1));
	    		conf.set("LimiteTiempo", Integer.toString(-1));
	    		conf.set("LineasInvisibles", "No");
	    		if (ciego.isChecked())
	    			conf.set("LineasInvisibles", "Si");
	    		
	    		if (primero.isChecked()) {
	    			// Progress is rounded down to 2000 and then offset by 50000. For example, the
	    			// initial progress 150000 gives 200000, and 151999 also gives 200000.
	    			int prog=(seekPrimero.getProgress()/2000)*2000+INIT_PRIM/4;
		    		conf.set("LimitePuntos", Integer.toString(prog));
	    		}	
	    		if (diferencia.isChecked()) {
	    			// The offset here is INIT_PRIM/10 = 20000. For example, the initial progress
	    			// 30000 gives 50000, and 30999 gives 50000.
	    			int prog=(seekDiferencia.getProgress()/1000)*1000+INIT_PRIM/10;
		    		conf.set("LimiteDiferencia", Integer.toString(prog));
	    		}	
	    		if (tiempo.isChecked()) {
	    			// Rounded down to 5 and offset by 30, so the initial progress 90 gives 120 and
	    			// 93 also gives 120.
	    			int prog=(seekTiempo.getProgress()/5)*5+INIT_TIEM/4;
		    		conf.set("LimiteTiempo", Integer.toString(prog));
	    		}	
	    		Intent intent=new Intent(Conf_Partida.this,JuegoLineasActivity.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    		// Request code 1234 is the case handled in onActivityResult.
	    		startActivityForResult(intent,1234);
	    	}
	    });
	    
	    seekPrimero=(SeekBar)findViewById(R.id.seekPrimero);
	    seekDiferencia=(SeekBar)findViewById(R.id.seekDiferencia);
	    seekTiempo=(SeekBar)findViewById(R.id.seekTiempo);
	    // Seek bars start disabled until myCheckListener toggles them. Initial progress is the
	    // default minus the offset, so the mapped value equals the default.
	    seekPrimero.setEnabled(false);
	    seekPrimero.setProgress(INIT_PRIM-INIT_PRIM/4);
	    seekDiferencia.setEnabled(false);
	    seekDiferencia.setProgress(INIT_DIF-INIT_PRIM/10);
	    seekTiempo.setEnabled(false);
	    seekTiempo.setProgress(INIT_TIEM-INIT_TIEM/4);
	    // Listeners are attached after the initial setProgress calls, so those calls don't reach
	    // onProgressChanged.
	    seekPrimero.setOnSeekBarChangeListener(this);
	    seekDiferencia.setOnSeekBarChangeListener(this);
	    seekTiempo.setOnSeekBarChangeListener(this);	    
	} 
	       
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
    		boolean fromUser) {
    	Resources res=getResources();
    	// Unlike crear, this adds the offset before rounding. Because 50000, 20000 and 30 are
    	// multiples of their steps, both orders give the same number.
    	switch (seekBar.getId()) {
    	case R.id.seekPrimero:
    		progress+=INIT_PRIM/4;
    		progress=(progress/2000)*2000;
    		String text = String.format(res.getString(R.string.conf_primero),progress);
    		primero.setText(text);    		 
    		break;
    	case R.id.seekDiferencia:
    		progress+=INIT_PRIM/10;
    		progress=(progress/1000)*1000;
    		String text2 = String.format(res.getString(R.string.conf_diferencia),progress);
    		diferencia.setText(text2);   
    		break;
    	case R.id.seekTiempo:
    		progress+=INIT_TIEM/4;
    		progress=(progress/5)*5;
    		String text3 = String.format(res.getString(R.string.conf_tiempo),progress);
    		tiempo.setText(text3);   
    		break;
    	default:    		 
    	} 
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * If bt_activate returns false, the activity ends with RESULT_CANCELED and a status extra
	 * holding the not-activated message.
	 */
	@Override
	public void run() {
		if (!bt_activate()) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("status", getResources().getString(R.string.bt_no_activado));
			setResult(RESULT_CANCELED,resultIntent); 
			finish();
	    }		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
	  	switch(requestCode){    		
	  	case 1234: 
	  	//JuegoLineas
	  		Log.e("HOLA","Data="+data);
	  	 // With no result data, the method returns here without calling super.onActivityResult.
	  	 if (data!=null){       		  
	    		Bundle datos=data.getExtras();     	
	       	datos.getString("status");
	   		int puntLocal=datos.getInt("puntLocal");
	   		int puntRival=datos.getInt("puntRival");
	   		final Dialog dialog = new Dialog(this);
       	   	dialog.setContentView(R.layout.dialogresultado);
	   		dialog.setTitle(R.string.matchends);
   		   	TextView texto1;		    
   	        texto1=(TextView)dialog.findViewById(R.id.textoResultado1);
   	        TextView texto2=(TextView)dialog.findViewById(R.id.textoResultado2);
   	        // Two zero scores are read as the game having been closed on purpose; textoResultado2
   	        // is then left unchanged.
   	        if (puntLocal==0 && puntRival==0) {
   	        	Log.d("Fer","Nulll");
	    		texto1.setText(R.string.closedonpurpose);
	    		
	    	} else {
	    		texto1.setText(getString(R.string.yourscore)+puntLocal);		    
	            texto2.setText(getString(R.string.rivalscore)+puntRival);	
   	        }
   	        Button aceptar=(Button)dialog.findViewById(R.id.botonResultado);
   	        aceptar.setOnClickListener(new View.OnClickListener() {
   	        	public void onClick(View v) {
   	        		dialog.dismiss();
   	        	}
   	        });
   	        dialog.show();	    		   
    	  	} else {
    	  		return;
    	  	}
    		break;
    	}
    	super.onActivityResult(requestCode,resultCode,data);
	}
}
