/*
 * Binds each Order to one row: it reuses the row view the list hands back for recycling, or
 * inflates the layout given at construction, then writes the name into toptext and the address
 * into bottomtext. The layout must contain both of those ids.
 */
package com.alvolor.linebreaker.listabt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvolor.linebreaker.R;

import java.util.ArrayList;

/**
 * Fills one row layout per device: the name on top and the address below.
 */
public class OrderAdapter extends ArrayAdapter<Order> {
	/**
	 * This is the row layout's resource id. It is kept here because getView inflates rows itself
	 * rather than leaving that to the superclass.
	 */
	private int fila;

	public OrderAdapter(Context context, int fila, ArrayList<Order> items) {
		super(context, fila, items);
		this.fila = fila;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Passing parent lets the layout's parameters apply. attachToRoot is false because the
		// list adds the returned row itself.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(fila, parent, false);
		Order o = getItem(position);
		((TextView) v.findViewById(R.id.toptext)).setText(o.getName());
		((TextView) v.findViewById(R.id.bottomtext)).setText(o.getAddress());
		return v;
	}
}
