/*
 * Widget container that accepts child widgets with layout hints.
 */
package com.tallavan.uikit;

public interface Layout extends Widget {
	public void add(Widget w, String... hints);
}
