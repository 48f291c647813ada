/*
 * Swing JCheckBox adapter that wraps each toolkit ActionListener in a new AWT listener, so every
 * registration adds its own callback.
 */
package com.tallavan.uikit;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

class CheckBoxImpl extends JCheckBox implements CheckBox {
	public CheckBoxImpl(String text) {
		super(text);
	}
	public void addActionListener(final ActionListener lsnr) {
		super.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				lsnr.onAction();
			}
		});
	}
}
