/*
 * Swing JComboBox adapter that pads its width and forwards action events to toolkit listeners.
 */
package com.tallavan.uikit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

class ComboBoxImpl extends JComboBox implements ComboBox {
	
	public ComboBoxImpl(Object[] values) {
		super(values);

		// Preferred and minimum width are set 10 pixels wider than the size Swing computes for the
		// initial items, e.g. 80x24 becomes 90x24, and the height is kept.
		Dimension d = getPreferredSize();
		setPreferredSize(new Dimension((int) d.getWidth()+10, (int) d.getHeight()));
		setMinimumSize(new Dimension((int) d.getWidth()+10, (int) d.getHeight()));
	}
	
	public void addActionListener(final ActionListener lsnr) {
		super.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				lsnr.onAction();
			}
		});
	}
}
