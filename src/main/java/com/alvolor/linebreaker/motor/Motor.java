/*
 * Works out what a newly drawn segment does to the board. It is checked against every live segment
 * of the first p.ocupado players, each cut segment is destroyed, and each player's list is
 * replaced by the segments that survived.
 */
package com.alvolor.linebreaker.motor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import motor.Segmento;

public class Motor {
	Partida p;

	
	Motor(Partida pp) { 
		p=pp;
	}
	
	
	
	int computarLinea(Segmento s, Jugador pl){
		int cortes=0,cortesTotales=0;
		boolean resultado=false;
		for(int i=0;i<p.ocupado;i++){
			ArrayList<Segmento> oks = new ArrayList<Segmento>();
			for( Iterator<Segmento> iter = p.jug[i].segmentos.iterator(); iter.hasNext(); ){
				  Segmento tmp = iter.next();
				  if(Segmento.cortan(s, tmp)){
					  p.jug[i].matar(tmp, s);
					  resultado=true;
					  // Players are matched by name: cutting one of your own lines counts -1 and
					  // cutting anyone else's counts +1.
					  if(pl.getName().equals(p.jug[i].getName())) 
						  cortes--;
					  else
						  cortes++;
					  cortesTotales++;
				  }
				  else{
					  oks.add(tmp);
				  }
				}
			  
			  p.jug[i].segmentos=oks;
		}
		// A segment that cuts nothing becomes a live line for the player; one that cuts anything
		// is shown only as dying.
		if(!resultado)
			pl.lineas.nuevaLinea(s);
		else
			pl.lineas.lineaMuerta(s);
		// Example: cutting two rival lines and one own line gives cortesTotales=3 and cortes=1, so
		// the result is 0x30001; a net of -1 is masked to 0xFFFF.
		Log.d("HOLA","Computado="+cortesTotales+", "+cortes+", "+ ((cortesTotales) <<16));
		// total cuts in the high 16 bits, net cuts (others minus own) in the low 16 bits
		return ((cortesTotales) <<16) | (0xFFFF & (cortes));
	}
	
	


	
}
