/*
 * Swing JButton adapter for the Button interface. It turns Swing action events and mouse events
 * into the toolkit's callbacks and can paint image faces over the standard button.
 */
package com.tallavan.uikit;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.ButtonModel;
import javax.swing.JButton;

class ButtonImpl extends JButton implements Button {
	public ButtonImpl(String look, String text) {
		super(text);
	}
	
	public void setText(String txt) {
		super.setText(Utils.getText(txt));
	}
	
    BufferedImage image = null; // Used if the button is not pushed.
    /** An image of a button face in the pushed state. */
    BufferedImage image2 = null; // Used if the button is pushed.
    
	public void paint(java.awt.Graphics g) {
		super.paint(g);
        // Custom faces are drawn only when both images are set; otherwise painting ends after the
        // standard Swing rendering.
        if (image == null) return;
        if (image2 == null) return;
        
        ButtonModel m = getModel();
        boolean isPushed = m.isPressed();

        // The model's pressed state picks image2 or image, and the chosen image is stretched over
        // the whole button.
        if (image2 != null && isPushed) {
            g.setColor(Color.black);
            g.drawImage(image2, 0, 0, getWidth(), getHeight(), null);
        } 
        	
        if (image != null && !isPushed) {
            g.setColor(Color.white);
            g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
        }

        // The text is drawn last because the face image covers whatever Swing painted underneath.
        Utils.drawButtonText(this, g, getText());
	}
	
	/**
	 * Each call adds a new AWT wrapper, so registering the same listener twice makes it run twice
	 * per click.
	 */
	public void addActionListener(final ActionListener lsnr) {
		super.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				lsnr.onAction();
			}
		});
	}
	public void addButtonListener(final ButtonListener lsnr) {
		// Press and release come from mouse events only, so activating the button from the
		// keyboard reaches the action listeners but not ButtonListener.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				lsnr.buttonPressed(ButtonImpl.this);
			};
			public void mouseReleased(MouseEvent e) {
				lsnr.buttonReleased(ButtonImpl.this);
			}
		});
	}
}
