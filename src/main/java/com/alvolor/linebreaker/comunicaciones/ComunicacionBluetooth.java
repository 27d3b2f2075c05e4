/*
 * Carries a two-player game over one Bluetooth socket, encoding segments, scores, handshake and
 * close messages as byte arrays whose first one or two bytes select the type. conectarConPartida
 * runs the handshake: the server accepts a socket, blocks in esperarBienvenida until the client's
 * welcome arrives, then sends its game limits; the client connects by MAC, sends its welcome and
 * blocks waiting for that presentation. onBluetoothMessage decodes each incoming packet and wakes
 * the waiting thread through lock and listo via despertarBienvenida. Floats travel as the four
 * little-endian bytes of their IEEE bits, written by llenar and read by getfloat.
 */
package com.alvolor.linebreaker.comunicaciones;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.interfaz.Utils;
import com.alvolor.linebreaker.motor.Configuracion;
import com.alvolor.linebreaker.motor.Jugador;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import motor.Segmento;

public class ComunicacionBluetooth implements InterfazComunicacion{

    /**
     * Monitor for the welcome handshake; listo, guarded by it, is true while esperarBienvenida has
     * armed its wait and has not yet been answered.
     */
    Object lock = new Object();
    BluetoothDevice mPeer = null;
    BluetoothSocket mSocket = null;
    boolean listo;
    JuegoLineasActivity mJuego;
    //Configuracion
    Configuracion mConfig;
    /**
     * nombreRival is set from the welcome or presentation and is then used as the sender name of
     * every segment received afterwards.
     */
    String nombreLocal, nombreRival;

    public ComunicacionBluetooth(JuegoLineasActivity j)
    {
        mJuego = j;
        listo = false;
        mConfig = Configuracion.Init("ComBluetooth");
    }

    /*
     * Identificadores de tipos de Mensaje Bluetooth (primer byte, segundo byte):
     * 0xFE       - Mensaje de actualizacion de puntuacion
     * 0xFF 0xFD  - Cierre de partida indicando el motivo
     * 0xFF 0xFE  - Presentacion de la partida (configuracion y nombre)
     * 0xFF 0xFF  - Mensaje de bienvenida (nombre)
     * 0xFF 0x00  - Borrado de jugador
     * Cualquier otro - Segmento
     */
    public synchronized void onBluetoothMessage(byte[] b)
    {
        // The method is synchronized, so packets are decoded one at a time; a packet holding a
        // second message is handled by recursing on its tail, still under the same lock.
        if (b == null || b.length == 0)
            return;
        switch (b[0])
        {
            case (byte)254:    //Indica que se trata de un mensaje de puntuacion
            {
                // Score layout: 0xFE, the score as a float in bytes 1-4, the name's byte length in
                // byte 5, and the UTF-16 name from byte 6. A name like "Ana" encodes to 8 bytes
                // with its byte-order mark, so the packet is 14 bytes.
                if (b.length < 6)
                    return;
                int puntuacion = (int) getfloat(b, 1);
                // b[5] is a signed byte, so a length above 127 turns negative and rangoValido
                // drops the packet.
                int longitud = b[5];
                if (!rangoValido(b, 6, longitud))
                    return;
                try
                {
                	String tmp = new String(b,6,longitud,"UTF-16");
                    recibirPuntuacionJugador(tmp, puntuacion);
                }
                catch (Exception e)
                {
                }
                //Si hemos cogido más información de la que podemos manejar, seguimos tratandola.
                //Idealmente, este error no se debería dar. Si se da, es porque hemos recibido dos mensajes juntos.
                if (b.length > longitud+6)
                {
                    Log.e("HOLA", "El paquete es doble");
                    // copiate drops the first longitud+6 bytes; for a 14-byte score followed by a
                    // 20-byte segment, the 20-byte tail is decoded as a segment.
                    onBluetoothMessage(copiate(b, longitud+6));
                }
            }
            break;
            case (byte)255://Mensaje de control: la segunda posicion indica el tipo
                if (b.length < 2)
                    return;
                if (b[1] == (byte)253)  //Es cierre de partida bien?
                {
                    if (b.length < 3)
                        return;
                    // Takes every byte from index 3 to the end as the UTF-16 reason; the length
                    // byte at index 2 is not read.
                    int longitud = b.length-3;
                    try {
                        partidaBienCerrada(new String(b, 3, longitud, "UTF-16"));
                    } catch (UnsupportedEncodingException e) {
                        errorEnLibreria(e.getMessage());
                    }
                    break;
                }
                if (b[1] == (byte)254) //La segunda posicion indica el tipo
                {   //entonces es un mensaje de configuracion de los jugadores
                    Log.e("HOLA", "\t\tEl mensaje es de tipo presentacion");
                    // Presentation layout: bytes 2-5 points limit, 6-9 difference limit, 10-13
                    // time limit, each a float; byte 14 is 0xFF for invisible lines; byte 15 is
                    // the name length; the name starts at byte 16.
                    if (b.length < 16 || !rangoValido(b, 16, b[15]))
                        return;
                    // Writing these into mConfig replaces the receiver's own limits with the
                    // sender's.
                    mConfig.set("LimitePuntos", String.valueOf((int) getfloat(b, 2)));
                    mConfig.set("LimiteDiferencia", String.valueOf((int) getfloat(b, 6)));
                    mConfig.set("LimiteTiempo", String.valueOf((int) getfloat(b, 10)));
                    // Any other flag value, including 0, means visible lines.
                    if (b[14] == (byte)255)
                        mConfig.set("LineasInvisibles", "Si");
                    else
                        mConfig.set("LineasInvisibles", "No");
                    Log.d("HOLA", "ConfiguracionRecibida:");
                    Log.d("HOLA", "\tPuntos: "+mConfig.getString("LimitePuntos"));
                    Log.d("HOLA", "\tDiferencia: "+mConfig.getString("LimiteDiferencia"));
                    Log.d("HOLA", "\tTiempo: "+mConfig.getString("LimiteTiempo"));
                    Log.d("HOLA", "\tCiego: "+mConfig.getBoolean("LineasInvisibles"));
                    Log.d("HOLA", "\tValor: "+b[14]);
                    int longitud = b[15];
                    try {
                        nombreRival = new String(b, 16, longitud, "UTF-16");
                    } catch (UnsupportedEncodingException e) {
                        //Esto no puede pasar
                        nombreRival = "JugadorNULL";
                    }
                    // Blocks this receiving thread, polling every 200 ms, until a thread is
                    // waiting in esperarBienvenida.
                    despertarBienvenida(nombreRival);   //Y despertamos para poder entrar
                    break;
                }
                if (b[1] == (byte)255) //como es un simple mensaje de bienvenida
                {
                    //accedemos directamente a b[2] y lo pillamos!
                    if (b.length < 3 || !rangoValido(b, 3, b[2]))
                        return;
                    // Welcome layout: 0xFF 0xFF, the name length at byte 2, and the UTF-16 name
                    // from byte 3.
                    int longitud = b[2];
                    try {
                        nombreRival = new String(b, 3, longitud, "UTF-16");
                    } catch (UnsupportedEncodingException e) {
                        //Esto no puede pasar
                        nombreRival = "JugadorNULL";
                    }
                    Log.d("HOLA", "\t\t\tNombre del rival: "+nombreRival);
                    despertarBienvenida(nombreRival);   //Y despertamos para poder entrar
                    Log.d("HOLA", "\t\t\t\tDespertado proceso de bienvenida");
                    break;
                }
                if (b[1] == (byte)0x00)
                {
                    // 0xFF 0x00, as cerrarPartida sends it, ends the game naming the current
                    // rival; no name is read from the packet.
                    recibirJugadorBorrado(nombreRival);
                    break;
                }
                //Si no es ningun tipo conocido, se trata como una línea (sigue en default)
            default:
                //En otro caso es una línea que hemos de recibir
                if (b.length < 20)
                    return;
                // Segment layout: five little-endian floats for x0, y0, x1, y1 and id, with
                // coordinates given as fractions of the sender's screen. Scaling by Utils.ScreenX
                // and ScreenY maps them to this screen, so x0 = 0.5 on an 800-pixel-wide screen
                // gives 400.
                float x0 = getfloat(b,0);
                float y0 = getfloat(b,4);
                float x1 = getfloat(b,8);
                float y1 = getfloat(b,12);
                float id = getfloat(b,16);
                Segmento rec = new Segmento (Utils.ScreenX * x0,
                    Utils.ScreenY * y0,
                    Utils.ScreenX * x1,
                    Utils.ScreenY * y1, (int)id);
                rec.id = (int)id;
                recibirSegmento(nombreRival, rec);
                //Si hemos cogido más información de la que podemos manejar, seguimos tratandola.
                //Idealmente, este error no se debería dar. Si se da, es porque hemos recibido dos mensajes juntos.
                if (b.length > 20)
                {
                    Log.e("HOLA", "El paquete es doble");
                    // Whatever follows the first 20 bytes is decoded as a new message.
                    onBluetoothMessage(copiate(b, 20));
                }
                break;
        }
    }

    /**
     * True when longitud bytes starting at inicio fit inside b; with inicio 6, longitud 8 and a
     * 14-byte array, 8 <= 14 - 6 passes, and a negative longitud always fails.
     */
    private boolean rangoValido(byte[] b, int inicio, int longitud)
    {
        return longitud >= 0 && inicio <= b.length && longitud <= b.length - inicio;
    }

    /**
     * Returns a new array holding b from index i to the end; both callers pass an i below
     * b.length, so the tail is never empty.
     */
    private byte[] copiate(byte[] b, int i) {
        byte[] ar = new byte[b.length-i];
        for (int j = 0; j < b.length-i; j++)
            ar[j] = b[j+i];
        return ar;
    }

    /**
     * The server waits for the socket, then for the client's welcome, and only then sends its
     * presentation, when the client is already blocked waiting for it; the client sends first and
     * then waits. Both paths throw the connection-failure string when no socket is obtained, and
     * on return the rival carries the name the peer announced.
     */
    public void conectarConPartida(String jugador, String nombrePartida, int numPlayers) throws Exception {
        nombreLocal = jugador;

        //Ambos servidores y cliente hacen esta llamada para recibir un mensaje de bienvenida por
        //parte del rival
        if (mConfig.getBoolean("Servidor"))
        {
            mPeer = null;
            Log.d("HOLA", "Espero como maximo 30 segundos");
            // A null socket here is treated as a failed connection.
            mSocket = mJuego.bt_waitForConnection(30);
            if (mSocket == null)
            {
                Log.d("HOLA", "Se jodio...");
                throw new Exception(mJuego.getString(R.string.falloconex));
            }
            Log.d("HOLA", "\tConectado con socket. Esperando bienvenida");
            esperarBienvenida();
            Log.d("HOLA", "\t\tBienvenida recibida, enviando presentacion");
            enviarPresentacionPartida();
            Log.d("HOLA", "\t\tGuay antes");
        }
        else
        {   //Instrucción de juego para clientes
            // The client dials the MAC address stored in configuration under MACBluetooth.
            mPeer = mJuego.bt_createWithMAC(mConfig.getString("MACBluetooth"));
            mSocket = mJuego.bt_connect(mPeer);
            if (mSocket == null)
            {
                throw new Exception(mJuego.getString(R.string.falloconex));
            }
            Log.d("HOLA", "\tConectado con socket. Enviando bienvenida");
            enviarMensajeBienvenida();
            Log.d("HOLA", "\t\tBienvenida enviada. Esperando respuesta");
            esperarBienvenida();
        }
        Log.d("HOLA", "Mi rival se llama: "+nombreRival);
        // nombreRival was set by onBluetoothMessage on the receiving thread before
        // esperarBienvenida returned.
        mJuego.rival.setName(nombreRival);
        mJuego.partida.recibirRival(mJuego.rival);
    }

    /**
     * Runs on the receiving thread. Each round notifies under lock and stops once listo shows that
     * a waiter has armed; clearing listo there tells esperarBienvenida it was answered rather than
     * timed out. With no waiter the loop keeps polling every 200 ms. After that, equal names end
     * the game with a close message; otherwise the rival name is applied on a new thread.
     */
    private void despertarBienvenida(final String jug)
    {
        //Esperar hasta que el hilo de esperar bienvenida está esperando
        while (true)
        {
            synchronized (lock)
            {
                Log.d("HOLA", Thread.currentThread().getName()+"\tNOTIFY EN "+lock);
                lock.notify();
                if (listo)
                {
                    listo = false;
                    break;
                }
            }
            try{Thread.sleep(200);}catch(InterruptedException e){}
        }
        // Identical names cannot be told apart, since incoming segments and scores are assigned to
        // players by name.
        if (nombreLocal.equals(nombreRival))
        {
            Log.d("HOLA", "NOMBRES IGUALES!!!");
            try
            {
                cerrarPartidaBien(mJuego.getString(R.string.bt_nombresig));
            }
            catch (Exception e)
            {
                errorEnLibreria(e.getMessage());
            }
        }
        else
        {
            Thread th = new Thread(){
                @Override
                public void run()
                {
                    recibirNuevoJugador(jug);
            }
        };
            th.start();
        }
    }

    /**
     * Blocks for at most 20000 ms. An interrupt is reported as a connection error, and 20000 ms
     * without a welcome or presentation fail the connection.
     */
    private void esperarBienvenida() throws Exception
    {
        Log.d("HOLA", "\t\t\t"+Thread.currentThread().getName()+"\tLOCK EN "+lock);
        synchronized (lock)
        {
            try
            {
                Log.d("HOLA", "LOCK EN"+lock);
                // Set under lock before waiting, so despertarBienvenida, which checks it under the
                // same lock, stops polling only once this thread can receive the notify.
                listo = true;
                lock.wait(20000);
                // despertarBienvenida clears listo when a message wakes this wait.
                if (listo)
                {
                    listo = false;
                    throw new Exception(mJuego.getString(R.string.falloconex));
                }
            }
            catch(InterruptedException e)
            {
                // An interrupt ends the game through errorEnLibreria and then returns normally
                // instead of throwing.
                errorEnLibreria("Connection aborted");
            }
        }
        Log.d("HOLA", "\t\t\t\tFREEEEEEE");
    }

    /**
     * Builds the 0xFF 0xFE presentation in the layout onBluetoothMessage reads; a write failure
     * ends the game with the connection-failure message.
     */
    private void enviarPresentacionPartida()
    {
        try {
            Log.d("HOLA", "Codifico mi nombre local: "+nombreLocal);
            byte[] nombre = nombreLocal.getBytes("UTF-16");
            byte[] enviar = new byte[nombre.length + 16]; //15+1 para indicar la longitud
            Log.d("HOLA", "\t\t\tEnvio de bienvenida: "+enviar.length + " bytes");
            enviar[0] = (byte)255;
            enviar[1] = (byte)254; //2+15+1+(n)
            // Limits are sent as float bit patterns and cast back to int on receipt.
            llenar(enviar, 2, mConfig.getInteger("LimitePuntos"));
            llenar(enviar, 6, mConfig.getInteger("LimiteDiferencia"));
            llenar(enviar, 10, mConfig.getInteger("LimiteTiempo"));
            enviar[14] = (byte)(mConfig.getBoolean("LineasInvisibles")?255:0);
            // The cast keeps only the low byte, so a name over 127 bytes arrives as a negative
            // length and is rejected.
            enviar[15] = (byte)nombre.length; //Indica la longitud del nombre
            Log.d("HOLA", "\t\t\tEnvio texto: "+enviar[15] + " bytes");
            for (int i=0; i<nombre.length; i++)
                enviar[i+16] = nombre[i];
            
            try {
                mJuego.bt_write(mSocket, enviar);
            } catch (IOException e) {
                Log.e("HOLA","WRITE ERROR: "+e.toString()+"\n"+e.getStackTrace());
                mJuego.finalizar(mJuego.getString(R.string.falloconex));
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Sends the 0xFF 0xFF welcome with the UTF-16 local name; if UTF-16 encoding fails, a bare
     * three-byte welcome with length 0 is sent instead.
     */
    private void enviarMensajeBienvenida()
    {
        try
        {
            byte[] nombre = nombreLocal.getBytes("UTF-16");
            byte[] enviar = new byte[nombre.length + 3];  //3 bytes: FF-FF-1b(n)
            enviar[0] = (byte)255;
            enviar[1] = (byte)255; //Indica que se trata de un mensaje de bienvenida
            enviar[2] = (byte)nombre.length; //Indica la longitud del nombre
            for (int i=0; i<nombre.length; i++)
                enviar[i+3] = nombre[i];

            try {
                mJuego.bt_write(mSocket, enviar);
            } catch (IOException e) {
                Log.e("HOLA","WRITE ERROR en ENVIARMENSAJEBIENVENIDA: "+e.toString()+"\n"+e.getStackTrace());
                mJuego.finalizar(mJuego.getString(R.string.falloconex));
            }
        } catch (UnsupportedEncodingException e) {
            byte[] d = new byte[3];
            d[0] = (byte)255;
            d[1] = (byte)255;
            try {
                mJuego.bt_write(mSocket, d);
            } catch (IOException e1) {
                Log.e("HOLA","WRITE ERROR EN ENVIO MINIMO: "+e1.toString()+"\n"+e1.getStackTrace());
                mJuego.finalizar(mJuego.getString(R.string.falloconex));
            }
        }
    }

    /**
     * Divides each coordinate by the local screen size so the peer can rescale it; the id travels
     * as a float, and the packet is always exactly the 20 bytes the receiver expects.
     */
    public void enviarSegmento(Segmento seg) throws Exception
    {
        byte[] buf = new byte[20];
        llenar(buf, 0, seg.x0 / Utils.ScreenX);
        // A first byte of 0xFE or 0xFF would be read as a score or control message, so x0 moves
        // by at most two units in its last place.
        if (buf[0] == (byte)254 || buf[0] == (byte)255)
            buf[0] = (byte)253;
        llenar(buf, 4, seg.y0 / Utils.ScreenY);
        llenar(buf, 8, seg.x1 / Utils.ScreenX);
        llenar(buf, 12, seg.y1 / Utils.ScreenY);
        llenar(buf, 16, seg.id);
        if (mSocket == null)
            throw new Exception(mJuego.getString(R.string.falloconex));
        mJuego.bt_write(mSocket, buf);
    }

    /**
     * The second byte stays 0, so the peer reads 0xFF 0x00 as player removal; the socket is closed
     * even when the write throws.
     */
    public void cerrarPartida() throws Exception
    {
        byte enviar[] = new byte[2];
        enviar[0] = (byte)255; //Corresponde al borrado del jugador
        if (mSocket != null)
        {
            try {
                mJuego.bt_write(mSocket, enviar);
            } finally {
                mSocket.close();
            }
        }
    }

    /**
     * Scores a segment for the player named jugador, and ends the game with a synchronization
     * error if it arrives before the match has started.
     */
    public void recibirSegmento(String jugador, Segmento segmento)
    {
        if (!mJuego.partida.partidaEmpezada()) 
        {
        	Log.e("HOLA", "RECIBIR SEGMENTO");
        	mJuego.finalizar(mJuego.getString(R.string.sincronizacion));
        	return;
        }
        // computarLinea packs two signed 16-bit counts into one int: the high half is
        // lineasMuertas and the low half is conteo.
        int total = mJuego.partida.computarLinea(segmento, mJuego.rival.getName().equals(jugador)?mJuego.rival:mJuego.local);
        int lineasMuertas = (~0xFFFF & total)>>16;
        if ((lineasMuertas&32768)!=0)
            lineasMuertas = lineasMuertas-65536;
        // The low 16 bits are read as signed: total 0x0002FFFF gives conteo 65535, then -1, so the
        // player loses one adapted length.
        int conteo = total&0xFFFF;
        if ((conteo&32768)!=0)
            conteo = conteo-65536;
        // Any name other than the local one is credited to the rival.
        Jugador jugador1 = mJuego.local.getName().equals(jugador)?mJuego.local:mJuego.rival;
        mJuego.mThread.addPoints(jugador1, Jugador.longitudAdaptada(segmento)*conteo);
    }

    public void recibirNuevoJugador(String jugador)
    {
    	mJuego.rival.setName(jugador);
    }

    public void recibirJugadorBorrado(String jugador)
    {
        String text = String.format(mJuego.getResources().getString(R.string.bt_desconectado), jugador);
        mJuego.terminarPartida(text, false);
    }

    /**
     * Any name other than the local player's sets the rival's score.
     */
    public void recibirPuntuacionJugador(String jugador, int puntos)
    {
    	Jugador jugador1 = mJuego.local.getName().equals(jugador)?mJuego.local:mJuego.rival;
        jugador1.setPoints(puntos);
    }

    public void errorEnLibreria(String error)
    {
        Log.d("HOLA", "Error recibido: "+error);
    	mJuego.finalizar(error);
    }

    /**
     * Writes the IEEE bits of x0 little-endian into buf[i..i+3]; 1.0f, whose bits are 0x3F800000,
     * becomes 00 00 80 3F.
     */
    private void llenar(byte[] buf, int i, float x0)
    {
        int bits = Float.floatToIntBits(x0);
        buf[i] = (byte)(bits & 0xFF);
        buf[i+1] = (byte)(bits >> 8 & 0xFF);
        buf[i+2] = (byte)(bits >> 16 & 0xFF);
        buf[i+3] = (byte)(bits >> 24 & 0xFF);
    }

    /**
     * Inverse of llenar: rebuilds the int bits little-endian. The last product can exceed int
     * range, but the wraparound keeps the exact 32-bit pattern.
     */
    private float getfloat(byte buf[], int i)
    {
        int numero = 0, incr = 1;
        for (int j = i; j < i + 4; j++)
        {
            numero += toUnsignedInt(buf[j]) * incr;
            incr *= 256;
        }
        return Float.intBitsToFloat(numero);
    }

    /**
     * Maps a signed byte to 0..255, so (byte)0xFE, stored as -2, gives 254.
     */
    private int toUnsignedInt(byte b)
    {
        if (b < 0)
            return 256+b;
        return b;
    }

	/**
	 * Builds the score packet in the layout onBluetoothMessage reads; punt is widened to float,
	 * which is exact for scores up to 16777216 in magnitude.
	 */
	public void enviarPuntuacion(String jug, int punt) throws Exception 
	{
		byte nombre[] = jug.getBytes("UTF-16");
		byte buf[] = new byte[nombre.length+6];
		buf[0] = (byte)254;
		llenar(buf, 1, punt);
		buf[5] = (byte)nombre.length;
		for (int i = 0; i < nombre.length; i++)
			buf[i+6] = nombre[i];
		
        if (mSocket == null)
            throw new Exception(mJuego.getString(R.string.falloconex));
        mJuego.bt_write(mSocket, buf);
	}

	/**
	 * Sends 0xFF 0xFD with the reason text, and closes the socket whether or not the write
	 * succeeds.
	 */
	public void cerrarPartidaBien(String ss) throws Exception
	{
		byte[] nombre = ss.getBytes("UTF-16");
        byte[] enviar = new byte[nombre.length+3];
        enviar[0] = (byte)255;
        enviar[1] = (byte)253;
        enviar[2] = (byte)(nombre.length);
        for (int i = 0; i < nombre.length; i++)
            enviar[i+3] = nombre[i];
        Log.d("HOLA", "BYTES="+enviar.length+", TEXTO="+nombre.length);
        try {
            mJuego.bt_write(mSocket, enviar);
        } finally {
            if (mSocket != null)
                mSocket.close();
        }
	}

	/**
	 * Called when the peer's close message arrives; shows its reason and ends the game.
	 */
	@Override
	public void partidaBienCerrada(String s) {
        mJuego.terminarPartida(s, false);
	}

	/**
	 * Tears down the link: clears listo, closes the socket while ignoring errors, then calls
	 * bt_interrupt.
	 */
	@Override
	public void matame() {
		Log.e("HOLA", "En matame");
		listo = false;
		if (mSocket != null)
		{
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
		mJuego.bt_interrupt();
	}
}
