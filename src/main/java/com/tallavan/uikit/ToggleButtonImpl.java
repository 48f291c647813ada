/*
 * Wraps a Swing toggle button, adapting toolkit ActionListeners to its action events, and can draw
 * one of two images over the standard painting depending on the selected state.
 */
package com.tallavan.uikit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JToggleButton;

/**
 * implements ToggleButton; Swing implementation of a toggle button, one that contains 
 * 'down' and 'up' states
 */
class ToggleButtonImpl extends JToggleButton implements ToggleButton {
    BufferedImage image = null;
    BufferedImage image2 = null;

    public ToggleButtonImpl(
    	String look, 
    	String text) {
	super(text);
    }

    @Override
    public void paint(java.awt.Graphics g) {
	super.paint(g);
	// Custom drawing happens only when both images are set; image2 is stretched over the button
	// when selected, image when not, then the text is drawn again on top.
	if (image != null && image2 != null) {
	    final boolean pushed = getModel().isSelected();

	    if (image2 != null && pushed) {
		g.setColor(Color.black);
		g.drawImage(image2, 0, 0, getWidth(), getHeight(),  null);
	    }
	    if (image != null && !pushed) {
		g.setColor(Color.white);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
	    }
	    Utils.drawButtonText(this, g, getText());

	}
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
