/*
 * Click listener for the three limit checkboxes of Conf_Partida. Each click flips the enabled
 * state of the matching seek bar, which starts disabled, so an odd number of clicks leaves it
 * enabled. Clicks from other view ids do nothing.
 */
package com.alvolor.linebreaker.configuracion;

import android.view.View;

import com.alvolor.linebreaker.R;

public class myCheckListener implements View.OnClickListener {
	private Conf_Partida configuracion;

	public myCheckListener(Conf_Partida conf_Partida) {
		configuracion = conf_Partida;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.conf_primero:			
			configuracion.seekPrimero.setEnabled(!configuracion.seekPrimero.isEnabled());
			break;
		case R.id.conf_diferencia:
			configuracion.seekDiferencia.setEnabled(!configuracion.seekDiferencia.isEnabled());
			break;
		case R.id.conf_tiempo:
			configuracion.seekTiempo.setEnabled(!configuracion.seekTiempo.isEnabled());
			break;
		default:
			break;		
		}
		
	}	
}
