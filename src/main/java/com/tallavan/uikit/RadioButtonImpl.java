/*
 * Wraps a Swing radio button so that toolkit ActionListeners are adapted to Swing action events,
 * calling onAction without passing the event on.
 */
package com.tallavan.uikit;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;

/**
 * implements RadioButton; Swing implementation of a radio button
 */
class RadioButtonImpl extends JRadioButton implements RadioButton {
    public RadioButtonImpl(String text) {
	super(text);
    }

    @Override
    public void addActionListener(final ActionListener lsnr) {
	super.addActionListener(new java.awt.event.ActionListener() {
	    @Override
	    public void actionPerformed(final ActionEvent event) {
		lsnr.onAction();
	    };
	});
    }
}
