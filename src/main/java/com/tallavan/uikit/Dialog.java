/*
 * Container of widgets that are placed with layout hints and then shown.
 */
package com.tallavan.uikit;

public interface Dialog {
	public void add(Widget w, String hints);
	public void add(Widget w);
	public void showDialog();
	public void pack();
}
