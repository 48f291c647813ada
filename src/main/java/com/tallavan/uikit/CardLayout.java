/*
 * Widget that holds named child widgets and shows one of them at a time.
 */
package com.tallavan.uikit;

public interface CardLayout extends Widget {
	public void addCard(String name, Widget w);
	public void selectCard(String name);
}
