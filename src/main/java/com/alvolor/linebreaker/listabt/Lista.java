package com.alvolor.linebreaker.listabt;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvolor.linebreaker.JuegoLineasActivity;
import com.alvolor.linebreaker.R;
import com.alvolor.linebreaker.comunicaciones.GAnalytics;
import com.alvolor.linebreaker.motor.Configuracion;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lib.bluetooth.bsa.BSAActivity;

/**
 * 
 * Lista de terminales bluetooth
 * 
 */
public class Lista extends BSAActivity {

	/**
	 * # de activity a utilizar
	 */
	public static final int SERVER_CODE = 1234;

	/**
	 * Vector que contendra los dispositivos ya vinculados
	 */
	BluetoothDevice[] linkados = null;
	/**
	 * Vector que contendra los dispositivos cercanos
	 */
	BluetoothDevice[] cercanos = null;

	/**
	 * Listas que se rellenaran con los datos;
	 */
	ListView lista1, lista2;
	private ArrayList<Order> m_orders1 = null;
	private ArrayList<Order> m_orders2 = null;
	private OrderAdapter m_adapter1;
	private OrderAdapter m_adapter2;

	/**
	 * Botón de actualizar / progressBar
	 */
	private View actualizar;
	private View progress;

	/**
	 * Cerrojo para que run() espere a que termine onCreate
	 */
	Lock lock;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Take the lock before super.onCreate so that run(), if it starts during setup, waits at
		// lock.lock() until the lists, adapters and listeners below exist.
		lock = new ReentrantLock();
		lock.lock();
		super.onCreate(savedInstanceState);
		// Decimos que pantalla completa
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Ocultamos titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listabluetooth);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Inicializamos los arrays
		m_orders1 = new ArrayList<Order>();
		m_orders2 = new ArrayList<Order>();
		this.m_adapter1 = new OrderAdapter(this, R.layout.filabluetooth,
				m_orders1);
		this.m_adapter2 = new OrderAdapter(this, R.layout.filabluetooth,
				m_orders2);
		lista1 = (ListView) findViewById(R.id.lista1);
		lista1.setAdapter(this.m_adapter1);
		lista2 = (ListView) findViewById(R.id.lista2);
		lista2.setAdapter(this.m_adapter2);

		// Obtenemos las vistas
		actualizar = findViewById(R.id.actualizar);
		progress = findViewById(R.id.progressBar);
		// Ponemos listener al boton de actualizacion
		actualizar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vista) {
				// Empty the nearby list before a new search so results from earlier searches do
				// not pile up.
				m_orders2.clear();
				m_adapter2.clear();
				changeView(actualizar, progress);
				cargarDispositivosNoVinculados();
			}
		});
		// Listeners a las listas
		lista1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * Se pulsa una linea, se fija la MAC del terminal bluetooth y se
			 * lanza el juego como cliente
			 */
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The row id is used directly as an index into linkados. This only works because
				// actualizarV adds the rows in the same order as the array.
				Log.d("FER", "Lista 1: Pulsada la linea " + id);
				GAnalytics.tracker.trackEvent("Botón", "Pulsado",
						"Intento de Conexión Cliente", 0);
				Intent intent = new Intent(Lista.this, JuegoLineasActivity.class);
				// Sin animación de transición
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Jugar como servidor = false
				// Direccion MAC del servidor a conectarse
				Configuracion.fijarJugarBT(false, linkados[(int) id]
						.getAddress());
				startActivityForResult(intent, SERVER_CODE);
			}
		});
		lista2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// Like lista1, the row id indexes cercanos, relying on actualizarNV adding rows in
				// array order.
				Log.d("FER", "Lista 2: Pulsada la linea " + id);
				GAnalytics.tracker.trackEvent("Botón", "Pulsado",
						"Intento de Conexión Cliente", 0);
				Intent intent = new Intent(Lista.this, JuegoLineasActivity.class);
				// Sin animación de transición
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Jugar como servidor = false
				// Direccion MAC del servidor a conectarse
				Configuracion.fijarJugarBT(false, cercanos[(int) id]
						.getAddress());
				startActivityForResult(intent, SERVER_CODE);
			}
		});
		// Permitimos la carga de los elementos
		lock.unlock();
	}

	/**
	 * Cambiar de botón de actualizar -> progressbar
	 * 
	 * @param boton
	 * @param progressBar
	 */
	public void changeView(View boton, View progressBar) {
		boton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Carga los dispositivos ya vinculados anteriormente
	 */
	private void cargarDispositivosVinculados() {
		// Cargamos ya vinculados
		linkados = bt_pairedDevices();
		actualizarV();
	}

	/**
	 * Realiza una búsqueda de dispositivos cercanos y los muestra en
	 * pantalla
	 */
	private void cargarDispositivosNoVinculados() {

		// Buscamos dispositivos bluetooth
		Thread t = new Thread() {
			// The search runs on its own thread, not the UI thread. The results reach the screen
			// only through actualizarNV.
			public void run() {
				Thread.currentThread().setName("HiloBusquedaBT");
				Log.d("HOLA", "Busco...");
				cercanos = bt_searchDevices();
				Log.d("HOLA", "Encontrado ^^");
				// Terminado de realizar la búsqueda, cambiamos la vista
				actualizarNV();
			}
		};
		t.start();

	}

	/**
	 * Escribe los nuevos dispositivos cercanos
	 */
	synchronized private void actualizarNV() {
		// Damos del dispositivo de UI usado para dibujar
		runOnUiThread(new Runnable() {
			// Changes to the list and the views must happen on the UI thread. The synchronized
			// modifier on this method covers only posting this Runnable, not running it.
			public void run() {
				Log.d("HOLA", "Actualizando");
				// Traspasamos el array a ArrayList
				for (int i = 0; i < cercanos.length; i++) {
					Order o1 = new Order(cercanos[i].getName(), cercanos[i]
							.getAddress());
					m_orders2.add(o1);
				}
				// Setting the adapter again makes the ListView show the rows just added.
				lista2.setAdapter(m_adapter2);
				lista2.invalidate();
				// Volvemos a cambiar botón
				changeView(progress, actualizar);
				Log.d("HOLA", "FIN");
			}
		});
	}

	/**
	 * Escribe los dispositivos vinculados anteriormente
	 */
	synchronized private void actualizarV() {
		// Damos del dispositivo de UI usado para dibujar
		runOnUiThread(new Runnable() {
			// Runs on the UI thread for the same reason as actualizarNV. This only appends, so the
			// paired list is expected to be filled once.
			public void run() {
				// Traspasamos el array a ArrayList
				for (int i = 0; i < linkados.length; i++) {
					Order o1 = new Order(linkados[i].getName(), linkados[i]
							.getAddress());
					m_orders1.add(o1);
				}
				lista1.setAdapter(m_adapter1);
				lista1.invalidate();
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see lib.bluetooth.bsa.BSAActivity#run()
	 */
	@Override
	public void run() {
		// When Bluetooth activates, wait for onCreate to release the lock and then load the paired
		// devices. Otherwise return RESULT_CANCELED with a status text that the calling screen
		// shows, and close.
		if (bt_activate()) { // Si está activado la acción realizada por
			// ambos
			lock.lock();// Si se bloquea en el onCreate se espera
			cargarDispositivosVinculados();
		} else {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("status", getString(R.string.bt_no_activado));
			this.setResult(RESULT_CANCELED, resultIntent);
			// Damos del dispositivo de UI usado para dibujar
			runOnUiThread(new Runnable() {
				// finish() is posted to the UI thread rather than called from whatever thread runs
				// run().
				public void run() {
					// Cerramos
					finish();
				}
			});
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent) Que hacer cuando se cierre una ventana antes
	 * llamada
	 */
	// Call Back method to get the Message form other Activity
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case SERVER_CODE:
			Log.e("HOLA", "Data=" + data);
			// A game that returns no data skips both the dialog and super.onActivityResult.
			if (data != null) { // Si resultados correctos
				Bundle bundle = data.getExtras();
				bundle.getString("status");
				int local = bundle.getInt("puntLocal");
				int rival = bundle.getInt("puntRival");
				final Dialog dialog = new Dialog(this);
				// Dialogo custom
				dialog.setContentView(R.layout.dialogresultado);
				dialog.setTitle(R.string.matchends);
				TextView texto1 = (TextView) dialog
						.findViewById(R.id.textoResultado1);
				TextView texto2 = (TextView) dialog
						.findViewById(R.id.textoResultado2);
				// A score of 0 to 0 is read as a match closed on purpose. In that case only the
				// first text is filled and the second keeps its layout value.
				if (local == 0 && rival == 0) {
					Log.d("Fer", "Nulll");
					texto1.setText(R.string.closedonpurpose);
				} else {
					texto1.setText(getString(R.string.yourscore) + local);
					texto2.setText(getString(R.string.rivalscore) + rival);
				}
				Button boton = (Button) dialog
						.findViewById(R.id.botonResultado);
				boton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				// Sin datos no se pasa a la super
				return;
			}
			break;

		default:
			break;
		}
		// Lo pasamos a la super
		super.onActivityResult(requestCode, resultCode, data);

	}
}
