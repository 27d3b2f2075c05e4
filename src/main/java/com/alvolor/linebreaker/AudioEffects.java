package com.alvolor.linebreaker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.alvolor.linebreaker.interfaz.Utils;

/**
 * Motor de sonido, basado en una SoundPool.
 *
 * Esta clase agrupa todos los sonidos de efectos disponibles, dando un método play(tipo,volumen) que permite reproducir
 * sonidos cargados previamente.
 */
public class AudioEffects extends SoundPool {
	//IDs de volumenes predefinidos:
	/**
	 * Volumen para sonidos de fondo en una partida.
	 */
	public static final float VOL_FONDO = 0.8f;
	/**
	 * Volumen para sonidos de menus o acciones (clicks, etc).
	 */
	public static final float VOL_ALTO = 1f;
	/**
	 * Volumen para sonidos de efectos.
	 */
	public static final float VOL_MEDIO = VOL_FONDO;

	//IDs de sonidos:
	/** Creacion de linea. */
	public static final int CREACION_LINEA = 0;
	/** Borrado de 1 linea. */
	public static final int BORRAR_1 = 1;
	/** Borrado de 2 lineas. */
	public static final int BORRAR_2 = 2;
	/** Borrado de 3 o mas lineas. */
	public static final int BORRAR_3 = 3;
	/** Combos. */
	public static final int COMBO = 4;

	/**
	 * The second argument caps simultaneous streams at 5 while 20 samples are loaded; it limits
	 * overlap, not how many sounds exist.
	 */
	public static final int NUM_SONIDOS = 5;
	private static AudioEffects sInstance = null;

	int[][] indices;
	private AudioEffects(Context context){

		super(NUM_SONIDOS,AudioManager.STREAM_MUSIC,0);
		AudioManager am = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		// Copies the ringer volume onto the music stream, a device-wide setting, every time an
		// instance is built.
		int vol_llamadas = am.getStreamVolume(AudioManager.STREAM_RING);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, vol_llamadas, 0);
		// One row per sound type, holding SoundPool sample IDs; play picks one entry of the row at
		// random. Row lengths differ: COMBO has 9, BORRAR_2 and BORRAR_3 only 1.
		indices = new int[NUM_SONIDOS][];
		indices[CREACION_LINEA]=new int[5];
		indices[CREACION_LINEA][0]=load(context,R.raw.linea,1);
		indices[CREACION_LINEA][1]=load(context,R.raw.linea6,1);
		indices[CREACION_LINEA][2]=load(context,R.raw.linea7,1);
		indices[CREACION_LINEA][3]=load(context,R.raw.linea8,1);
		indices[CREACION_LINEA][4]=load(context,R.raw.linea9,1);
		indices[BORRAR_1]=new int[4];
		indices[BORRAR_1][0]=load(context,R.raw.tachar,1);
		indices[BORRAR_1][1]=load(context,R.raw.tachar2,1);
		indices[BORRAR_1][2]=load(context,R.raw.tachar3,1);
		indices[BORRAR_1][3]=load(context,R.raw.tachar4,1);
		indices[BORRAR_2]=new int[1];
		indices[BORRAR_2][0]=load(context,R.raw.tacharvip2,1);
		indices[BORRAR_3]=new int[1];
		indices[BORRAR_3][0]=load(context,R.raw.tacharvip3,1);
		indices[COMBO]=new int[9];
		indices[COMBO][0]=load(context,R.raw.cocombo,1);
		indices[COMBO][1]=load(context,R.raw.yehaa,1);
		indices[COMBO][2]=load(context,R.raw.zasca,1);
		indices[COMBO][3]=load(context,R.raw.cocombo2,1);
		indices[COMBO][4]=load(context,R.raw.yehaa2,1);
		indices[COMBO][5]=load(context,R.raw.oletu,1);
		indices[COMBO][6]=load(context,R.raw.welldone,1);
		indices[COMBO][7]=load(context,R.raw.finishhim,1);
		indices[COMBO][8]=load(context,R.raw.wuau,1);

	}

	/**
	 * Inicializa el motor con el contexto proporcionado.
	 * Si ya existia una instancia previa, se eliminara si force=true o se reutilizara si force=false.
	 * @param context Contexto del juego.
	 * @param force true si queremos forzar la creacion de una nueva instancia.
	 * @return La instancia del AudioEffects creada o existente.
	 */
	public static AudioEffects Init(Context context,boolean force) {
		// force releases the previous pool before building a new one; dispose also clears
		// sInstance, which is then replaced.
		if (force){
			if (sInstance!=null) { 
				sInstance.dispose();
			}
			sInstance =  new AudioEffects(context);
		}
		else cerciorarse(context);
		return sInstance;
	}

	private static void cerciorarse(Context context) {
		if (sInstance==null) {
			sInstance =  new AudioEffects(context); 
		}
	}
	/**
	 * Reproduce un sonido.
	 * 
	 * Reproduce el sonido seg&uacute;n el identificador de tipo de sonido, y lo hace con el volumen solicitado.
	 * La funci&oacute;n eval&uacute;a las opciones disponibles para el tipo de sonido seleccionado y elige
	 * una al azar.
	 * 
	 * En caso de los combos, use playCombo.
	 * 
	 * @param sonido Identificador del tipo de sonido,
	 * @param volumen Volumen de rep.
	 */
	public synchronized void play(int sonido, float volumen){
		play(getSoundID(sonido),volumen,volumen,1,0,1f);
	}
	
	/**
	 * Reproduce determinado sonido de combo.
	 * @param comboespecifico ID del combo a reproducir.
	 */
	public synchronized void playCombo(int comboespecifico) {
		// comboespecifico indexes COMBO directly, so it must be 0 to 8; the activity passes a
		// CapaTextos text index here.
		play(indices[COMBO][comboespecifico], VOL_FONDO, VOL_FONDO, 1, 0, 1f);
	}

	private int getSoundID(int sonido) {
		int[] indicesposibles=indices[sonido];
		// The drawn value is used as an index, so Utils.random must return less than its upper
		// bound.
		return indicesposibles[Utils.random(0,indicesposibles.length)];
	}

	/**
	 * Libera los recursos del motor de sonido.
	 * Ojo, a partir de aqui, ya no se puede utilizar esta instancia porque los sonidos NO estan disponibles.
	 */
	public synchronized void dispose(){
		// Clearing sInstance makes the next Init(context,false) build a fresh pool instead of
		// returning this released one.
		release();
		sInstance=null;
	}
	

}
