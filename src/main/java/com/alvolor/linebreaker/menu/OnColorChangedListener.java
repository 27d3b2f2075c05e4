/*
 * Callback through which ColorPickerDialog delivers the picked color.
 */
package com.alvolor.linebreaker.menu;

public interface OnColorChangedListener {
	void colorChanged(int color);
}
