/*
 * Holds the game settings as one lazily created shared instance: a Hashtable of string values
 * keyed by setting name, filled with defaults on creation. Flags are stored as strings and count
 * as true when they start with "S". The fijarJugar methods overwrite the mode-related keys for a
 * solo, Bluetooth or IP game. A fixed subset of keys is saved to and loaded from the private file
 * settings.dat, one value per line in a fixed order.
 */
package com.alvolor.linebreaker.motor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.interfaz.linea.EfectoGlow;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class Configuracion {
	
	
	/**
	 * Colours are stored as the decimal text of the signed int, e.g. 0xFFFF0000 becomes "-65536",
	 * which Integer.decode in getColor turns back into the same int.
	 */
	private Configuracion(String p1name){
		mTabla= new Hashtable<String, String>(20);
		mTabla.put("Nombre", p1name);
		mTabla.put("Sonido", "Si");
		mTabla.put("Vibracion", "Si");
		mTabla.put("Servidor", "No");
		mTabla.put("LimitePuntos", Integer.toString(-1));
		mTabla.put("LimiteDiferencia", Integer.toString(-1));
		mTabla.put("LimiteTiempo", Integer.toString(-1));
		mTabla.put("LineasInvisibles", "No");
		mTabla.put("Animacion", "Si");
		mTabla.put("Consejos", "Si");
		mTabla.put("ModoJuego", "Solo");
		mTabla.put("MACBluetooth", "No");
		mTabla.put("IPPuerto", "No");
		mTabla.put("IPPlayers","1");
		mTabla.put("IPNombrePartida","No");
		mTabla.put("Color1", String.valueOf(0xFFFF0000));
		mTabla.put("Color2", String.valueOf(0xFF0000FF));
		mTabla.put("Color3", String.valueOf(0xFF00FF00));
		mTabla.put("Color4", String.valueOf(0xFFFFFF00));
		mTabla.put("MaxPuntuacion", String.valueOf(-1));
		mTabla.put("MaxSurvival", String.valueOf(-1));
		mTabla.put("VictoriasBluetooth", String.valueOf(0));
		Utils.animacion=false;
	}
	
	private static Configuracion instance=null;
	
	/**
	 * Only the first call creates the instance, so the name argument is used once; later calls
	 * ignore it and return the existing instance.
	 */
	public static Configuracion Init(String p1nombre){
		if(instance==null)
			instance=new Configuracion(p1nombre);
		return instance;
	}
	
	/**
	 * "Si" gives true; "No", any other text not starting with "S", or a missing key gives false.
	 */
	public synchronized boolean getBoolean(String s){
		String aux=mTabla.get(s);
		return (aux!=null && aux.startsWith("S"));
	}
	@Deprecated
	public synchronized int getInteger(String s){
		String aux=mTabla.get(s);
		return (aux==null ? Integer.MAX_VALUE : Integer.parseInt(aux));
	}
	
	public synchronized String getString(String s){
		return mTabla.get(s);
		
	}

	/**
	 * Besides storing the value, Animacion and LineasInvisibles are pushed straight into Utils and
	 * EfectoGlow, so those settings take effect at once.
	 */
	public synchronized void set(String id, String s){
		mTabla.put(id, s);
		if(id.equals("Animacion"))
			Utils.animacion = s.startsWith("S");
		if(id.equals("LineasInvisibles"))
			EfectoGlow.setInvisible(s.startsWith("S"));
	}
	
	
	
	
	private Hashtable<String, String> mTabla;

	
	
	/**
	 * Solo preset: a 60 limit on time and no point or difference limit; it clears the network
	 * fields and leaves the name, colours and records as they were.
	 */
	public static synchronized Configuracion fijarJugarSolo(){
		Init("NULLFijarSolo");
		instance.set("LimitePuntos", Integer.toString(-1));
		instance.set("LimiteDiferencia", Integer.toString(-1));
		instance.set("LimiteTiempo", Integer.toString(60));
		instance.set("ModoJuego", "Solo");
		instance.set("Servidor", "No");
		instance.set("LineasInvisibles", "No");
		instance.set("IPPlayers", "1");
		instance.set("MACBluetooth", "No");
		instance.set("IPPuerto", "No");
		return instance;
	}
	
	/**
	 * The server side stores no MAC, and a client stores the MAC it will connect to; score and
	 * time limits keep their current values.
	 */
	public static synchronized Configuracion fijarJugarBT(boolean servidor, String mac){
		Init("NULLJugarBT");
		instance.set("ModoJuego", "BT");
		if(servidor){
			instance.set("Servidor", "Si");
			instance.set("MACBluetooth","No");
		}
		else{
			instance.set("Servidor", "No");
			instance.set("MACBluetooth",mac);
		}
		instance.set("IPPlayers","2");
		instance.set("IPPuerto","No");
		return instance;
	}
	
	public static synchronized Configuracion fijarJugarIP(int nplayers, String nombrePartida, String ippuertoserver){
		Init("NULLJugarIP");
		instance.set("LimitePuntos", Integer.toString(-1));
		instance.set("LimiteDiferencia", Integer.toString(-1));
		instance.set("LimiteTiempo", Integer.toString(-1));
		instance.set("LineasInvisibles", "No");
		instance.set("ModoJuego", "IP");
		instance.set("Servidor","No");
		instance.set("MACBluetooth","No");
		instance.set("IPPlayers",Integer.toString(nplayers));
		instance.set("IPNombrePartida",nombrePartida);
		instance.set("IPPuerto",ippuertoserver);
		return instance;
	}
	

	/**
	 * numJug 0, 1 and 2 select Color1 to Color3; every other value, negative ones included,
	 * selects Color4.
	 */
	public static int getColor(int numJug) {
		if(instance==null)
			instance=new Configuracion("GETCOLORNULL");
		int result;
		switch (numJug) {
		case 0:
			result= Integer.decode(instance.getString("Color1"));
			break;
		case 1:
			result= Integer.decode(instance.getString("Color2"));
			break;
		case 2:
			result= Integer.decode(instance.getString("Color3"));
			break;
		default:
			result= Integer.decode(instance.getString("Color4"));
			break;
		}
		return result;
	}

	
	
	/**
	 * Adds one Bluetooth win and then rewrites the whole settings file.
	 */
	public static void victoria(Context cont){
		instance=Init("victoria");
		int victorias = instance.getInteger("VictoriasBluetooth");
		instance.set("VictoriasBluetooth",String.valueOf(victorias + 1));
		GuardarEnDisco(cont);
	}
	/**
	 * Returns false on any failure, such as a missing file or a damaged one, after logging it; the
	 * finally block swallows errors from closing, including when the streams were never opened.
	 */
	public static boolean cargarDesdeDisco(Context cont){
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		char[] inputBuffer = new char[1024];
		boolean exito;
		try {
			fIn = cont.openFileInput("settings.dat");
			isr = new InputStreamReader(fIn);
			isr.read(inputBuffer);
			String data = new String(inputBuffer);
			decodificar(data);
			exito=true;
		} catch (Exception e) {
			Log.d("HOLA","Exception "+e.getMessage());
			exito=false;
		}
		finally{
			try{isr.close();fIn.close();}catch(Exception e){}
		}
		return exito;
	}
	
	
	/**
	 * Reads the lines in the order codificar writes them. Token 3, where Animacion is saved, is
	 * skipped and Animacion is set to "No" instead, and tokens after 11 are ignored.
	 */
	private static void decodificar(String data) throws Exception{
		Init("NULLCargarDisco");
		String[] tokens = data.split("\n");
		// The check comes before any set call, so a rejected file leaves every setting unchanged.
		if(tokens.length<13)
			throw new Exception("Archivo en mal estado");
		Log.d("HOLA","ME LLAMO DE VERDAD: "+tokens[0]);
		instance.set("Nombre", tokens[0]);
		instance.set("Sonido",tokens[1]);
		instance.set("Vibracion",tokens[2]);
		instance.set("Animacion","No");
		instance.set("Color1", tokens[4]);
		instance.set("Color2", tokens[5]);
		instance.set("Color3",tokens[6]);
		instance.set("Color4", tokens[7]);
		instance.set("MaxPuntuacion",tokens[8]);
		instance.set("Consejos",tokens[9]);
		instance.set("MaxSurvival",tokens[10]);
		instance.set("VictoriasBluetooth", tokens[11]);
	}
	
	
	/**
	 * Writes twelve values, each followed by a newline, in the exact order decodificar reads them
	 * back.
	 */
	private static char[] codificar(){
		Init("NULLGuardarDisco");
		StringBuffer sb= new StringBuffer("");
		sb.append(instance.getString("Nombre"));
		sb.append("\n");
		sb.append(instance.getString("Sonido"));
		sb.append("\n");
		sb.append(instance.getString("Vibracion"));
		sb.append("\n");
		sb.append(instance.getString("Animacion"));
		sb.append("\n");
		sb.append(instance.getString("Color1"));
		sb.append("\n");
		sb.append(instance.getString("Color2"));
		sb.append("\n");
		sb.append(instance.getString("Color3"));
		sb.append("\n");
		sb.append(instance.getString("Color4"));
		sb.append("\n");
		sb.append(instance.getString("MaxPuntuacion"));
		sb.append("\n");
		sb.append(instance.getString("Consejos"));
		sb.append("\n");
		sb.append(instance.getString("MaxSurvival"));
		sb.append("\n");
		sb.append(instance.getString("VictoriasBluetooth"));
		sb.append("\n");
		Log.d("HOLA",sb.toString());
		return sb.toString().toCharArray();
	}	
	
	/**
	 * MODE_PRIVATE replaces any earlier file, and failures are only printed, never passed to the
	 * caller.
	 */
	public static void GuardarEnDisco(Context cont){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;
		try{
			fOut = cont.openFileOutput("settings.dat", Context.MODE_PRIVATE);
			osw= new OutputStreamWriter(fOut);
			//Write the string to the file
			osw.write(codificar());
			osw.flush();
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			// osw is null when the file could not be opened, and then there is nothing to close.
			try{if(osw!=null){osw.close();fOut.close();}}catch(IOException ioe){ioe.printStackTrace();}
		}
	}
	
	/**
	 * Multiplies the background image by the given colour and installs it on v, which must be a
	 * LinearLayout or the cast throws.
	 */
	public static void filtroBG(Resources r, View v, int color){
		Bitmap b=BitmapFactory.decodeResource(r, R.drawable.fondomono);
		BitmapDrawable bd = new BitmapDrawable(r, b);
		bd.setColorFilter(color,PorterDuff.Mode.MULTIPLY);
        LinearLayout ll = (LinearLayout) v;
        ll.setBackgroundDrawable(bd);
	}
	
}
