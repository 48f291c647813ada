package com.tallavan.uikit;

import java.awt.FontMetrics;

import javax.swing.AbstractButton;

/**
 * class; helpers of the Swing buttons
 */
class Utils {
	/** the text a button shows for txt; null shows as an empty text */
	static String getText(String txt) {
		return txt == null ? "" : txt;
	}

	/** draws text centred on the button in the current colour, over the face images the button paints */
	static void drawButtonText(AbstractButton button, java.awt.Graphics g, String text) {
		g.setFont(button.getFont());
		FontMetrics fm = g.getFontMetrics();
		g.drawString(text, (button.getWidth() - fm.stringWidth(text)) / 2, (button.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
	}
}
