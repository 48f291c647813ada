/*
 * No-argument callback that the widget wrappers invoke when their control fires.
 */
package com.tallavan.uikit;

public interface ActionListener {
	public void onAction();
}
