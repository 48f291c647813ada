package com.tallavan.uikit;

/**
 * interface; any element of a dialog; the Swing implementations are Components
 */
public interface Widget {
	public void setEnabled(boolean enabled);
}
