/*
 * Shows a dialog that holds one ColorPickerView, started with the caller's initial color. When the
 * view reports a color, the dialog passes it to the caller's listener and closes itself.
 */
package com.alvolor.linebreaker.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alvolor.linebreaker.R;

public class ColorPickerDialog extends Dialog {
	private OnColorChangedListener mListener;
	private int mInitialColor;

	public ColorPickerDialog(Context context, OnColorChangedListener listener,
			int initialColor) {
		super(context);

		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that one pick both reports the color and dismisses the
		// dialog. The view receives this wrapper, not the caller's listener.
		OnColorChangedListener l = new OnColorChangedListener() {
			public void colorChanged(int color) {
				mListener.colorChanged(color);
				dismiss();
			}
		};

		LinearLayout ll = new LinearLayout(getContext());
		ll.addView(new ColorPickerView(getContext(), l, mInitialColor));
		ll.setPadding(15, 15, 15, 15);
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		ll.setLayoutParams(lp);
		
		setContentView(ll);
		setTitle(R.string.PickAColor);
		// Sizing the window itself to wrap content, as well as the layout, lets the dialog shrink
		// to the picker's size instead of keeping its default window dimensions.
		WindowManager.LayoutParams props = getWindow().getAttributes();
		props.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		props.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(props);
	}
}
