package lib.bluetooth.bsa;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

/**
 * Base Activity that gives easy access to the Bluetooth functions.
 * <p>
 * This class:
 * 
 * 1) Creates a thread that goes to run method.
 * 
 * 2) Forwards the activity results to the Bluetooth helper so that the
 * blocking Bluetooth requests can be answered.
 * 
 */
public abstract class BSAActivity extends Activity {

	/**
	 * the EasyBluetooth instance that is used to bluetooth communications.
	 */
	private EasyBluetooth easy_bt;

	/**
	 * The thread that runs the Bluetooth logic of this instance.
	 */
	private Thread t;

	/**
	 * Called when the activity is created, starts the thread that runs the
	 * Bluetooth logic.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every onCreate, including one after the activity is recreated, builds a new helper and
		// starts a new worker thread; onDestroy releases the old ones.
		super.onCreate(savedInstanceState);

		/*
		 * The helper must exist before the worker thread starts, because the
		 * thread uses it and onActivityResult forwards results to it.
		 */
		easy_bt = new EasyBluetooth(BSAActivity.this);

		/*
		 * The Bluetooth calls block, so the business logic runs in its own
		 * thread.
		 */
		final BSAActivity activity = BSAActivity.this;
		// Blocking calls such as bt_activate are woken by onActivityResult, which runs on the main
		// thread. Calling them from the main thread would never return, so they belong in run, on
		// this thread.
		t = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setName("Hilo RUN BT");
				activity.run();
			}
		};
		t.start();
	}

	/**
	 * Closes the sockets and wakes the worker thread, so that a destroyed instance keeps no
	 * thread blocked on requests whose results now go to its successor.
	 */
	@Override
	protected void onDestroy() {
		easy_bt.interrupt();
		t.interrupt();
		super.onDestroy();
	}

	/**
	 * Abstract method that all extensions must implement. Code of this method
	 * will run in another thread.
	 */
	public abstract void run();

	/**
	 * Called with every message received over a connection. This method must be
	 * overridden in the Activities implementations.
	 * 
	 * @param b the received bytes.
	 */
	public void onBluetoothMessageReceived(byte[] b) {
	}

	/**
	 * Forwards the result of the Bluetooth requests to the helper, which wakes
	 * up the waiting thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper sees the result first. It ignores request codes it does not use, and every
		// result still reaches the superclass.
		easy_bt.intentResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Enable Bluetooth.
	 * 
	 * @return boolean value confirming if the operation was sucessful.
	 */
	public boolean bt_activate() {
		return easy_bt.activate();
	}

	/**
	 * Makes the BT device visible to other devices.
	 * @param value
	 * @return boolean value confirming if the operation was sucessful.
	 */
	public boolean bt_setVisibility(boolean value) {
		return easy_bt.setVisibility(value);
	}

	/**
	 * Searches the nearby devices, blocking until the discovery finishes.
	 * 
	 * @return the devices found.
	 */
	public BluetoothDevice[] bt_searchDevices() {
		return easy_bt.searchDevices();
	}

	/**
	 * This method allows you to retrieve the paired devices.
	 * 
	 * @return The BT devices paired.
	 */
	public BluetoothDevice[] bt_pairedDevices() {
		return easy_bt.pairedDevices();
	}

	/**
	 * Waits for an incoming connection request.
	 * 
	 * @return the BT socket connected.
	 */
	public BluetoothSocket bt_waitForConnection(float timeOut_seconds) {
		// The timeout is scaled inside waitForConnection; see the worked example there.
		return easy_bt.waitForConnection(timeOut_seconds);
	}

	/**
	 * Make a connection request.
	 * 
	 * @param device the device to connect.
	 * @return the BT socket connected.
	 */
	public BluetoothSocket bt_connect(BluetoothDevice device) {
		return easy_bt.connect(device);
	}

	/**
	 * Write a byte array to one connected device.
	 * @param socket, the device the data must be written.
	 * @param data, the information to write.
	 * @throws IOException
	 */
	public void bt_write(BluetoothSocket socket, byte[] data) throws IOException {
		// The flush pushes buffered bytes out before this method returns.
		socket.getOutputStream().write(data);
		socket.getOutputStream().flush();
	}

	/**
	 * Close the BT connection.
	 * @param socket
	 */
	public void bt_endConnection(BluetoothSocket socket) {
		// Close errors are ignored, so discovery is cancelled even when the close fails.
		try {
			socket.close();
		} catch (IOException e) {
		}
		easy_bt.dispose();
	}

	/**
	 * Disables the Bluetooth adapter.
	 */
	public static void disable() {
		// Every exception is swallowed, including the one raised when the device has no adapter
		// and getDefaultAdapter returns null.
		try {
			BluetoothAdapter.getDefaultAdapter().disable();
		} catch (Exception e) {
		}
	}

	/**
	 * Allows you to create a device with bluetooth MAC.
	 * @param MAC the bluetooth MAC.
	 * @return the BT device.
	 */
	public BluetoothDevice bt_createWithMAC(String MAC) {
		return easy_bt.createWithMAC(MAC);
	}

	/**
	 * Closes the listening and connected sockets.
	 */
	public void bt_interrupt() {
		easy_bt.interrupt();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 removes the closing animation, in line with the no-animation flag on the
		// Bluetooth requests.
		overridePendingTransition(0, 0);
	}

}
