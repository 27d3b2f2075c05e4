package lib.bluetooth.bsa;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Helper for easy communications over the Bluetooth protocol. The blocking
 * requests wait until the launcher activity forwards the result.
 */
public class EasyBluetooth {

	/*
	 * --------------------------------------------------------------------
	 * Attributes of the device context
	 * --------------------------------------------------------------------
	 */
	/**
	 * Codigo de la peticion de activacion de BT.
	 **/
	private final int REQUEST_ENABLE_BT = 1;
	/**
	 * 
	 * Codigo de la peticion de visibilidad BT.
	 **/
	private final int REQUEST_MAKE_DISCOVERABLE = 2;

	/**
	 * This is not an activity request code. It only selects the scan lock in waitForResponse and
	 * wakeWhenResponse.
	 */
	private final int DISCOVERY_FINISHED = 3;
	/**
	 * Bluetooth default adapter, a facility to access BT specific
	 * functionalities.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Activity que lanza las peticiones y recibe los mensajes.
	 */
	private BSAActivity intent_launcher;

	/**
	 * Resultado de la peticion de visibilidad.
	 */
	private boolean wake_discoverable;

	/**
	 * Resultado de la peticion de activacion de BT.
	 */
	private boolean wake_enable_bt;

	/**
	 * Objeto candado para bloquear el despertador.
	 */
	private Object lock_enable_bt;

	/**
	 * Objeto candado para bloquear el despertador.
	 */
	private Object lock_discoverable;

	/**
	 * Objeto candado para bloquear el despertador de fin del scan.
	 */
	private Object lock_finished;

	/**
	 * Reader threads stop reading once this is true. Every instance starts with it false.
	 */
	private boolean matame;

	/*
	 * --------------------------------------------------------------------
	 * Attributes of the connection context
	 * --------------------------------------------------------------------
	 */
	/** Client socket to the connection */
	BluetoothSocket pairComm;
	/** Server socket to the connection */
	BluetoothServerSocket blSerSocket;
	/** Agreed channel **/
	public static final UUID MY_UUID = UUID
			.fromString("eddf4bb0-de57-11e0-9572-0800200c9a66");
	/** Agreed name **/
	public static final String MY_NAME = "EasyBTComm";

	/**
	 * TAG to log
	 */
	static final String TAG = "CACAFUTI";

	/*
	 * --------------------------------------------------------------------
	 * Attribute for exploratory context
	 * --------------------------------------------------------------------
	 */

	public Set<BluetoothDevice> devices_near;

	/**
	 * EasyBluetooth
	 * @param launcher
	 */
	public EasyBluetooth(BSAActivity launcher) {
		super();
		intent_launcher = launcher;
		matame = false;
		lock_enable_bt = new Object();
		lock_discoverable = new Object();
		// Each blocking request waits on its own lock, and its result flag is written under that
		// same lock before notify.
		lock_finished = new Object();
		// Prepare Bluetooth interface. If device has no Bluetooth returns null.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Activate the bluetooth capability.
	 * @return boolean confirming the sucess or not of the operation.
	 */
	public boolean activate() {

		int requestCode = REQUEST_ENABLE_BT;
		boolean activated = false;
		Log.d(TAG, "Soy el PID -act-: " + Thread.currentThread().getId());

		// Don't have BT hardware ...
		if (mBluetoothAdapter == null) {
			activated = false;
		} else {
			// An adapter that is already on returns true without prompting the user.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

				// The answer comes back through onActivityResult on the main thread, so this
				// method must run on a worker thread or it never wakes.
				intent_launcher.startActivityForResult(enableBtIntent,
						requestCode);

				Log.d(TAG, "Todo guay ta aqui");
				/*
				 * Aqui debes esperar a que el intent te despierte
				 * Cuando venga se te rompe el lock y puedes continuar ...
				 */
				activated = waitForResponse(requestCode);

			} else {

				activated = true;

			}

		}

		return activated;
	}

	/**
	 * Stalls the thread until the response is received.
	 * @param requestCode The type of response.
	 * @return The response with the boolean value for the query.
	 */
	private boolean waitForResponse(int requestCode) {
		// The request must already be started. An unknown code returns false without waiting, and
		// an interrupted wait returns whatever flag is currently stored.
		boolean result = false;
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			synchronized (lock_enable_bt) {
				try {
					Log.d(TAG, "MESPERO");
					lock_enable_bt.wait();
					Log.d(TAG, "DESPIERTO");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = wake_enable_bt;
			break;

		case REQUEST_MAKE_DISCOVERABLE:
			synchronized (lock_discoverable) {
				try {
					lock_discoverable.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			result = wake_discoverable;
			break;

		case DISCOVERY_FINISHED:
			synchronized (lock_finished) {
				try {
					lock_finished.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// A scan wait always reports true. The devices found are in devices_near.
			result = true;
			break;
		}
		return result;

	}

	/**
	 * Method used to confirm from the blocking thread the result of an operation and wake it up.
	 * @param result
	 * @param requestCode
	 */
	private void wakeWhenResponse(boolean result, int requestCode) {
		Log.d(TAG,
				Thread.currentThread().getId() + ": Tuuuuu! "
						+ REQUEST_ENABLE_BT);
		switch (requestCode) {

		case REQUEST_ENABLE_BT:
			synchronized (lock_enable_bt) {
				Log.d(TAG, "...");
				wake_enable_bt = result;
				Log.d(TAG, "DESPIERTATE!!!");
				lock_enable_bt.notify();
			}
			break;

		case REQUEST_MAKE_DISCOVERABLE:

			synchronized (lock_discoverable) {

				wake_discoverable = result;
				lock_discoverable.notify();
			}
			break;

		case DISCOVERY_FINISHED:
			synchronized (lock_finished) {
				lock_finished.notify();

			}
			break;
		}

		Log.d(TAG, "Resultados devueltos");

	}

	/**
	 * Metodo de entrada de respuestas desde el Intent de activacion de
	 * acciones.
	 * 
	 * @param requestCode Codigo de la operacion inicial realizada.
	 * @param resultCode Resultado obtenido.
	 */
	protected void intentResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			Log.d(TAG, Thread.currentThread().getId() + ": Levantate! "
					+ REQUEST_ENABLE_BT);
			// Only RESULT_OK counts as the user allowing Bluetooth.
			wakeWhenResponse(resultCode == Activity.RESULT_OK,
					REQUEST_ENABLE_BT);
			break;
		case REQUEST_MAKE_DISCOVERABLE:
			// The discoverable request answers with the granted duration in seconds as its result
			// code, or RESULT_CANCELED when refused. So 300 or more matches the 300 seconds asked
			// for in setVisibility.
			wakeWhenResponse(resultCode >= 300, REQUEST_MAKE_DISCOVERABLE);
			break;
		}
	}

	/**
	 * Set the bluetooth visibility to the devices.
	 * @param state boolean var to for activate or deactivate the visibility.
	 * @return boolean confirming the sucess or not of the operation.
	 */
	public boolean setVisibility(boolean state) {

		// Passing false does nothing and returns false. Visibility cannot be switched off here.
		if (state) {

			if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
				// El "desbloqueo" se hace en la respuesta desde el método de
				// entrada (intentResult)
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						300);
				discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent_launcher.startActivityForResult(discoverableIntent,
						REQUEST_MAKE_DISCOVERABLE);

				state = waitForResponse(REQUEST_MAKE_DISCOVERABLE);

			} else {
				// Both branches send the same request, so an already discoverable device still
				// prompts the user and waits for the answer.
				Intent discoverableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						300);
				discoverableIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent_launcher.startActivityForResult(discoverableIntent,
						REQUEST_MAKE_DISCOVERABLE);

				state = waitForResponse(REQUEST_MAKE_DISCOVERABLE);
			}
		}

		return state;
	}

	/**
	 * If the device is visible to other devices.
	 * @return boolean confirming the sucess or not of the operation.
	 */
	public boolean getVisibility() {

		int scan_mode = mBluetoothAdapter.getScanMode();
		int target = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		return scan_mode == target;
	}

	/**
	 * Return the paired devices.
	 * @return array of BT devices.
	 */
	public BluetoothDevice[] pairedDevices() {

		BluetoothDevice[] btDevs = getArray(mBluetoothAdapter
				.getBondedDevices());
		return btDevs;
	}

	/**
	 * Make a scan to find BT devices.
	 * @return array of BT devices.
	 */
	public BluetoothDevice[] searchDevices() {

		IntentFilter filter1 = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_FOUND);

		// The set is replaced before the receiver is registered, so a new scan starts empty. A
		// device reported twice is kept once.
		devices_near = new HashSet<BluetoothDevice>();
		// Register the BroadcastReceiver; it unregisters itself when the discovery finishes
		intent_launcher.registerReceiver(mReceiver, filter1);
		intent_launcher.registerReceiver(mReceiver, filter2);

		Log.d(TAG, "SEARCHDEVICES\tMe pongo a dormir, esperando");
		// The wake comes from mReceiver on ACTION_DISCOVERY_FINISHED, which is delivered on the
		// main thread, so this must not be called from it. A scan that does not start sends no
		// such broadcast, so nothing is awaited and the receiver is unregistered at once.
		if (mBluetoothAdapter.startDiscovery())
			waitForResponse(DISCOVERY_FINISHED);
		else
			intent_launcher.unregisterReceiver(mReceiver);
		Log.d(TAG, "SEARCHDEVICES\tWAAAAYYY");
		
		BluetoothDevice[] btDevs = getArray(devices_near);

		return btDevs;

	}

	/**
	 * Metodo auxiliar que traduce una coleccion de dispositivos a un conjunto
	 * (array)
	 * 
	 * @param list
	 * @return
	 */
	private BluetoothDevice[] getArray(Collection<BluetoothDevice> list) {

		// The array length comes from size() and the order follows the iterator. An empty
		// collection gives an empty array.
		BluetoothDevice[] btdevs = new BluetoothDevice[list.size()];
		int j = 0;
		Iterator<BluetoothDevice> it = list.iterator();
		while (it.hasNext()) {
			BluetoothDevice x = it.next();
			btdevs[j] = x;
			j++;
		}

		return btdevs;
	}

	/**
	 * Number of attempts used on the waitForConnection method.
	 * @see waitForConnection
	 */
	int intentos = 0;

	/**
	 * This method allows the device to wait for connections to this device.
	 * @param timeOut_seconds the time of the attempt.
	 * @return BT socket connected.
	 */
	public BluetoothSocket waitForConnection(float timeOut_seconds) {

		pairComm = null;
		blSerSocket = null;
		// Fields from a previous connection are cleared, so the loop below waits for a fresh
		// client.
		intentos = 0;

		// Create a new listening server socket
		try {
			blSerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(MY_NAME,
					MY_UUID);

			// Keep listening until a socket is returned or the attempts run out
			while (pairComm == null && intentos < 10) {

				try {
					// Each of the up to 10 tries listens a tenth of the timeout, in milliseconds.
					// For example, 30 seconds gives accept(3000), and 10 tries give 30 seconds
					// of listening. Timeouts and failures are swallowed and counted as attempts.
					pairComm = blSerSocket.accept(Math
							.round(100 * timeOut_seconds));// ms

				} catch (IOException e) {

				}
				intentos++;
				Log.d("HOLA", "Nuevo intento...");
			}
			Log.d("HOLA", "Salgo con " + intentos);

		} catch (IOException e1) {
			// If the listening socket cannot be opened, it is closed when it exists and null is
			// returned.
			try {
				Log.d("HOLA", "Salgo con " + intentos + ". " + e1.getMessage());
				if (blSerSocket != null) {
					blSerSocket.close();
				}
			} catch (IOException e) {

			}
			return null;
		}

		/*
		 * Prepare the device for the event of an established connection.
		 */
		BluetoothSocket deviceConnection = null;
		try {

			// If no client arrived within the 10 attempts, pairComm is null, no thread starts and
			// null is returned. The server socket is closed either way, so each call accepts at
			// most one connection.
			createListeningThread(pairComm);
			// Once connection is confirmed I cancel socket listener
			blSerSocket.close();
			deviceConnection = pairComm;
		} catch (IOException e) {
		}

		return deviceConnection;

	}

	/**
	 * This method allows you to make a connection request, after knowing the
	 * device BT. To do this, the developer using this tool you should know the
	 * BT MAC address directly or previously have discovered
	 * 
	 * @param device The device to connect to.
	 * @return the BT client socket.
	 */
	public BluetoothSocket connect(BluetoothDevice device) {
		Log.d(TAG, "Conectar con otro disp");
		BluetoothSocket deviceConnection = null;
		// Get a BluetoothSocket to connect with the given BluetoothDevice
		try {
			// MY_UUID is the app's UUID string, also used by the server code
			pairComm = device.createRfcommSocketToServiceRecord(MY_UUID);
			Log.d(TAG, "Configurado y conectando");

			// The caller gets either a connected socket that already has a reader thread, or null
			// on any IOException.
			if (pairComm != null) { // En caso de socket devuelto invalido o no
									// obtenido
				pairComm.connect();

				Log.d(TAG, "Conectado! Creo hilo de manejo");
				createListeningThread(pairComm);

				deviceConnection = pairComm;
			}

		} catch (IOException e) {
			// A socket that could not connect is closed, so it is not left open.
			try {
				if (pairComm != null)
					pairComm.close();
			} catch (IOException e1) {
			}
		}

		return deviceConnection;

	}

	/**
	 * This method creates a thread that is always waiting for messages on the connection established
	 * BT. The thread created ends only when the connection is lost.
	 * 
	 * @param pairComm the connection socket.
	 */
	private void createListeningThread(final BluetoothSocket pairComm) {

		if (pairComm != null) {

			Thread t = new Thread() {
				@Override
				public void run() {
					Thread.currentThread().setName("Hilo lectura mensajes BT");
					byte[] buffer = new byte[1024]; // buffer store for the
													// stream
					int bytes; // bytes returned from read()

					// Keep listening to the InputStream until an exception
					// occurs
					InputStream inStream = null;

					try {
						inStream = pairComm.getInputStream();
					} catch (IOException e1) {
						return;
					}
					bytes = 0;
					// The loop ends on -1 at end of stream, on a read error, or when matame is
					// true. matame is checked only between reads.
					while (bytes >= 0 && !matame) {

						// Read from the InputStream
						try {
							bytes = inStream.read(buffer);
						} catch (IOException e) {
							break;
						}

						// Send the obtained bytes to the Activity
						Log.d(TAG, "Recibo mensaje de " + bytes + " bytes.");
						if (bytes > 0) {
							// Each message is copied to an array of exactly the bytes read,
							// because the next read reuses the buffer. Reads are capped at 1024
							// bytes, so a longer message arrives over several calls. The callback
							// runs on this reader thread, not on the UI thread.
							byte[] result = new byte[bytes];
							copy(result, buffer, bytes);
							intent_launcher.onBluetoothMessageReceived(result);
						}

					}
				}
			};
			t.start();
			// Ya he puesto el thread a escuchar ...
		}
	}

	private void copy(byte[] dest, byte[] source, int bytes) {
		for (int i = 0; i < bytes; i++) {
			dest[i] = source[i];
		}
	}

	public void dispose() {
		mBluetoothAdapter.cancelDiscovery();
	}

	public BluetoothDevice createWithMAC(String MAC) {
		return mBluetoothAdapter.getRemoteDevice(MAC);
	}

	/**
	 * Broadcast Receiver que se usa para recibir cada dispositivo remoto que se
	 * va encontrando. Al terminar el scan el hilo que espera es despertado
	 * para continuar su ejecucion.
	 * 
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Recibo un bluetoothDevice");
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.d(TAG,"Un BTDEV mas: "+device.getName());
				devices_near.add(device);	
			}
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
		    	   
		    	   Log.d(TAG, "Listo para desregistrar");
		    	   mBluetoothAdapter.cancelDiscovery();
		    	   
		    	   // Unregistering here lets the next searchDevices register the receiver again.
		    	   // The waiting thread is woken only after that.
		    	   intent_launcher.unregisterReceiver(mReceiver);
		    	   
		    	   wakeWhenResponse(true, DISCOVERY_FINISHED);
		       }
			
		}
	};

	/**
	 * Closes the server and client sockets, so that waiting for a connection
	 * or communicating stops.
	 */
	public void interrupt() {
		Log.e("HOLA", "Me dicen que me cierre!");
		matame = true;
		// Setting intentos to 10 ends the accept loop after the current attempt. Closing the
		// server socket makes a pending accept throw.
		intentos = 10;
		
		//Tengo que cerrar la escucha sino me quedo escuchando
		if (blSerSocket != null) {
			try {
				Log.e("HOLA",Thread.currentThread().getName()+" Me dicen que cierre blSerSocket!");
				blSerSocket.close();
				Log.e("HOLA",Thread.currentThread().getName()+" Cierro server socket");
			} catch (IOException e1) {
				Log.e("HOLA",Thread.currentThread().getName()+e1.getMessage());
			}
		}
		// Closing the client socket makes a blocked read throw, which ends the reader thread's
		// loop.
		if (pairComm != null) {
			try {
				pairComm.close();
				Log.e("HOLA", "Cierro socket");
			} catch (IOException e2) {
			}	
		}

	}

}
