/*
 * Lets a fragment report an event code with data of any type.
 */
package com.gallarel.app.dikeinspection.interfaces;

public interface FragmentCallbacks {
	public <T>void onEventGenerated(int eventType, T data);
}
