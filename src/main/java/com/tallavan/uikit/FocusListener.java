/*
 * Notified when a widget gains or loses keyboard focus.
 */
package com.tallavan.uikit;

public interface FocusListener {
	public void focusLost();
	public void focusGained();
}
