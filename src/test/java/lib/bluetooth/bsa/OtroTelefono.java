package lib.bluetooth.bsa;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.alvolor.linebreaker.Espera;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Plays the other phone and Android's part in the Bluetooth screens: it answers the requests, connects, and
 * writes and reads messages in the layout that ComunicacionBluetooth reads and writes.
 */
public class OtroTelefono {
	public static final String MAC = "00:11:22:33:44:55";
	private final BluetoothSocket socket;
	private byte[] recibido = new byte[0];

	OtroTelefono(BluetoothSocket s) {
		socket = s;
	}

	/** Answers the request with this action that the activity's Bluetooth thread waits on. */
	public static Intent responder(BSAActivity a, final String accion, int resultado) throws Exception {
		final ShadowActivity sa = shadowOf(a);
		final ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
		Espera.hasta(() -> (pedido[0] = sa.peekNextStartedActivityForResult()) != null && accion.equals(pedido[0].intent.getAction()));
		sa.getNextStartedActivityForResult();
		Thread.sleep(300);
		sa.receiveResult(pedido[0].intent, resultado, null);
		return pedido[0].intent;
	}

	/** Connects to a host that waits for a phone. */
	public static OtroTelefono alAnfitrion(BSAActivity a) throws Exception {
		Field f = BSAActivity.class.getDeclaredField("easy_bt");
		f.setAccessible(true);
		final EasyBluetooth e = (EasyBluetooth) f.get(a);
		Espera.hasta(() -> e.blSerSocket != null);
		return new OtroTelefono(shadowOf(e.blSerSocket).deviceConnected(ShadowBluetoothDevice.newInstance(MAC)));
	}

	/** The socket that a guest opened to this phone's address. */
	public static OtroTelefono delInvitado() throws Exception {
		return new OtroTelefono(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(EasyBluetooth.MY_UUID));
	}

	/** Writes the messages in one piece, as the other phone's socket may deliver them. */
	public void enviar(byte[]... mensajes) throws Exception {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		for (byte[] uno : mensajes)
			m.write(uno);
		shadowOf(socket).getInputStreamFeeder().write(m.toByteArray());
		shadowOf(socket).getInputStreamFeeder().flush();
		Thread.sleep(200);
	}

	static byte[] con(int a, int b, float[] numeros, int extra, String texto) throws Exception {
		byte[] t = texto == null ? new byte[0] : texto.getBytes("UTF-16");
		ByteBuffer bb = ByteBuffer.allocate(2 + numeros.length * 4 + 2 + t.length).order(ByteOrder.LITTLE_ENDIAN);
		if (a >= 0)
			bb.put((byte) a);
		if (b >= 0)
			bb.put((byte) b);
		for (float n : numeros)
			bb.putFloat(n);
		if (extra >= 0)
			bb.put((byte) extra);
		if (texto != null)
			bb.put((byte) t.length).put(t);
		return Arrays.copyOf(bb.array(), bb.position());
	}

	public static byte[] bienvenida(String nombre) throws Exception {
		return con(0xFF, 0xFF, new float[0], -1, nombre);
	}

	public static byte[] presentacion(int puntos, int diferencia, int tiempo, boolean invisibles, String nombre) throws Exception {
		return con(0xFF, 0xFE, new float[] { puntos, diferencia, tiempo }, invisibles ? 0xFF : 0, nombre);
	}

	public static byte[] segmento(float x0, float y0, float x1, float y1) throws Exception {
		return con(-1, -1, new float[] { x0, y0, x1, y1, -1 }, -1, null);
	}

	public static byte[] puntuacion(String nombre, int puntos) throws Exception {
		return con(0xFE, -1, new float[] { puntos }, -1, nombre);
	}

	public static byte[] fin(String motivo) throws Exception {
		return con(0xFF, 0xFD, new float[0], -1, motivo);
	}

	public static byte[] adios() throws Exception {
		return con(0xFF, 0x00, new float[0], -1, null);
	}

	/** Length of the message at the start of b, read as ComunicacionBluetooth reads it. */
	static int longitud(byte[] b) {
		if (b[0] == (byte) 0xFE)
			return b.length < 6 ? Integer.MAX_VALUE : 6 + b[5];
		if (b[0] == (byte) 0xFF) {
			if (b.length < 3)
				return b.length == 2 && b[1] == 0 ? 2 : Integer.MAX_VALUE;
			switch (b[1]) {
			case (byte) 0xFD:
			case (byte) 0xFF:
				return 3 + b[2];
			case (byte) 0xFE:
				return b.length < 16 ? Integer.MAX_VALUE : 16 + b[15];
			case 0:
				return 2;
			}
		}
		return 20;
	}

	/** Waits for the next message that the app sends which starts with these bytes; the others are passed over. */
	public byte[] esperar(final int... tipo) throws Exception {
		return esperar(uno -> {
			boolean es = true;
			for (int i = 0; i < tipo.length; i++)
				es &= (uno[i] & 0xFF) == tipo[i];
			return es;
		});
	}

	/** Waits for the next stroke that the app sends. */
	public byte[] esperarSegmento() throws Exception {
		return esperar(uno -> uno[0] != (byte) 0xFE && uno[0] != (byte) 0xFF);
	}

	private byte[] esperar(final Predicate<byte[]> cual) throws Exception {
		final InputStream in = shadowOf(socket).getOutputStreamSink();
		final byte[][] m = new byte[1][];
		Espera.hasta(() -> {
			int n = in.available();
			if (n > 0) {
				int viejo = recibido.length;
				recibido = Arrays.copyOf(recibido, viejo + n);
				in.read(recibido, viejo, n);
			}
			while (recibido.length > 0 && longitud(recibido) <= recibido.length) {
				byte[] uno = Arrays.copyOf(recibido, longitud(recibido));
				recibido = Arrays.copyOfRange(recibido, uno.length, recibido.length);
				if (cual.test(uno)) {
					m[0] = uno;
					return true;
				}
			}
			return false;
		});
		return m[0];
	}

	public static float numero(byte[] m, int i) {
		return ByteBuffer.wrap(m, i, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}

	public static String texto(byte[] m, int i) throws Exception {
		return new String(m, i + 1, m[i], "UTF-16");
	}
}
