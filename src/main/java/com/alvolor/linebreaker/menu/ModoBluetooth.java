/*
 * Bluetooth versus menu: the player can host a match, join one from the device list, open a help
 * screen or open a share screen. Hosting, joining and help are all started for a result under the
 * same request code, so onActivityResult cannot tell them apart. It shows whatever "status" string
 * comes back in an alert. The share screen is started without asking for a result.
 */
package com.alvolor.linebreaker.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.configuracion.Conf_Partida;
import com.alvolor.linebreaker.listabt.Lista;
import com.alvolor.linebreaker.motor.Configuracion;

public class ModoBluetooth extends Activity{
	
	/**
	 * # de activity a utilizar
	 */
    public static final int SERVER_CODE = 1234;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eleccionbluetooth);
        Configuracion.filtroBG(getResources(),  findViewById(R.id.llebt), 0xFFCB3EC9);
        ImageView iv = (ImageView) findViewById(R.id.ivbt);
        iv.setColorFilter(0xFF00FF00,PorterDuff.Mode.SRC_ATOP);
        // Ajustamos el volumen para la musica
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //Creamos el listener cuando el botón esté pulsado
        Button button1 = (Button)findViewById(R.id.b_chooseserver);
        // Hosting goes through Conf_Partida first. Any result it returns with data is shown by
        // onActivityResult below.
        button1.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {
				Intent intent = new Intent(ModoBluetooth.this, Conf_Partida.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, SERVER_CODE);
			}
        });
        Button button2 = (Button)findViewById(R.id.b_chooseclient);
        button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Joining opens Lista. If Lista cannot turn Bluetooth on, it finishes with
				// RESULT_CANCELED and a "status" extra holding an error string, which
				// onActivityResult then shows in an alert.
				Intent intent = new Intent(ModoBluetooth.this, Lista.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(intent, SERVER_CODE);
			}
        });
        
        ImageView img = (ImageView) findViewById(R.id.img_ayuda);
        img.setOnClickListener(new View.OnClickListener() {
        	
			public void onClick(View arg0) {
				GAnalytics.tracker.trackPageView("Inicio/VersusBT/Ayuda");
				Intent intent = new Intent(ModoBluetooth.this, HintsAndTipsBT.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Help is also started under SERVER_CODE. HintsAndTipsBT sets no result, so it
				// comes back with null data, and onActivityResult returns early without showing
				// anything.
				startActivityForResult(intent, SERVER_CODE);
			}
        });

        Button button3 = (Button)findViewById(R.id.bshare);
        button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				GAnalytics.tracker.trackEvent("Botón", "Pulsado",
						"BT/Compartir", 0);
				// Sharing uses plain startActivity, so closing QRActivity never reaches
				// onActivityResult.
				Intent intent = new Intent(ModoBluetooth.this, QRActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
        });

    }
    
    // Call Back method to get the Message form other Activity
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		    switch (requestCode){
		        case SERVER_CODE:
		        		Log.e("HOLA","Data="+data);
				        if(data != null) {	//Si resultados correctos
				            AlertDialog.Builder builder = new AlertDialog.Builder(this);			            
				            // Cogemos respuesta
				            String status1 = data.getExtras().getString("status");
				            // A missing "status" extra falls back to a fixed placeholder, so the
				            // alert still has a message to show.
				            if(status1 == null) 
				            	status1 = "Vacio";
				            builder.setMessage(status1)
				            .setCancelable(true)
				            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int id) {
				                     dialog.cancel();
				                }
				            });
				            AlertDialog alert = builder.create();
				            alert.show();
				        } else {
				        	// Sin datos no se pasa al super
				        	return;
				        }
				        // Terminado
				        break;
		        default:
		        	break;
		    }
		    // Lo pasamos al super
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Setting both animations to zero after super.finish() closes this screen without a
	 * transition. This matches the no-animation flag used when opening the screens above.
	 */
	public void finish() {
	    super.finish();
	    overridePendingTransition(0,0);
	}

}
