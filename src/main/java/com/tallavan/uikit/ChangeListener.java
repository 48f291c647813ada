/*
 * Receives a ChangeEvent whenever the observed state changes.
 */
package com.tallavan.uikit;

public interface ChangeListener {
	public void stateChanged(ChangeEvent e);
}
