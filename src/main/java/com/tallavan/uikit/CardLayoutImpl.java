/*
 * Swing panel whose AWT CardLayout stores each widget under its card name; selectCard brings that
 * card to the front.
 */
package com.tallavan.uikit;

import javax.swing.JComponent;
import javax.swing.JPanel;

class CardLayoutImpl extends JPanel implements CardLayout {
	public CardLayoutImpl() {
		super(new java.awt.CardLayout());
	}
	public void addCard(String name, Widget w) {
		// The cast requires every Widget added here to be a Swing JComponent.
		super.add(name, (JComponent) w);
	}
	public void selectCard(String name) {
		java.awt.CardLayout cl = (java.awt.CardLayout) getLayout();
		cl.show(this, name);
	}
	public void setEnabled(boolean b) {
	}
}
