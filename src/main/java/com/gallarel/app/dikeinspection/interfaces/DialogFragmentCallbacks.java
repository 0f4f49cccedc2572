/*
 * Reports a date picked in a dialog, passed as text.
 */
package com.gallarel.app.dikeinspection.interfaces;

public interface DialogFragmentCallbacks {
	public void onDateSetListener(String date);
}
