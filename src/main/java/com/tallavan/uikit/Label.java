/*
 * Widget that shows a line of text that can be changed.
 */
package com.tallavan.uikit;

public interface Label extends Widget {
	public void setText(String s);
}
