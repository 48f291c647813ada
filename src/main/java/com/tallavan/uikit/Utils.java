package com.tallavan.uikit;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.UIManager;

/**
 * class; helpers of the Swing buttons
 */
class Utils {
	/** the text a button shows for txt; null shows as an empty text */
	static String getText(String txt) {
		return txt == null ? "" : txt;
	}

	/** draws text centred on the button, over the face images the button paints */
	static void drawButtonText(AbstractButton button, java.awt.Graphics g, String text) {
		if (text == null || text.isEmpty())
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(button.getFont());
			g2.setColor(button.isEnabled() ? button.getForeground() : UIManager.getColor("Button.disabledText"));
			FontMetrics fm = g2.getFontMetrics();
			int x = (button.getWidth() - fm.stringWidth(text)) / 2;
			int y = (button.getHeight() - fm.getHeight()) / 2 + fm.getAscent();
			g2.drawString(text, x, y);
		} finally {
			g2.dispose();
		}
	}
}
