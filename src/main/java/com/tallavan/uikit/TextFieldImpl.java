package com.tallavan.uikit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * implements TextField; Swing implementation for a text field, an input widget
 * to retrieve a line of text from the user
 */
class TextFieldImpl extends JTextField implements TextField {
    /**
     * returns a string made of n 'M' characters
     * @param n
     * @return 
     */
    private static String fill(int n) {
	// Builds the string by repeated concatenation. For example, fill(3) returns "MMM", and fill(0)
	// or any negative n returns "".
	String s = "";
	for (int i = 0; i < n; i += 1) {
	    s += "M";
	}
	return s;
    }

    /**
     * sets the foreground and background colors for the text field
     * @param fore
     * @param back 
     */
    @Override
    public void setColor(int fore, int back) {
	// Only the low 24 bits are used, as 0xRRGGBB, and the colour is fully opaque. For example,
	// 0xFF0000 is red.
	setForeground(new Color(fore));
	setBackground(new Color(back));
    }

    /**
     * creates a textfield with a text, font size, size, etc.
     * @param text
     * @param fontSize
     * @param chars
     * @param lines
     * @param alignRight 
     */
    public TextFieldImpl(
    	String text, 
	final double fontSize, 
	final int chars,
	final int lines, 
	final boolean alignRight) {
	// The column count sets the preferred width.
	super(chars);

	// The font is changed before the preferred size is measured, so the measured size reflects the
	// larger or smaller font.
	setFont(getFont().deriveFont((float) fontSize));

	if (alignRight) {
	    setHorizontalAlignment(JTextField.RIGHT);
	}
	final Dimension d = new Dimension(getPreferredSize());

	// Pinning the minimum size to the preferred size stops the layout from shrinking the field.
	setMinimumSize(d);
	// The text is set after the size is fixed, so it does not change the minimum size.
	setFieldText(text);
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

    @Override
    public void addFocusListener(final FocusListener lsnr) {
	super.addFocusListener(new java.awt.event.FocusListener() {
	    @Override
	    public void focusGained(final FocusEvent event) {
		lsnr.focusGained();
	    }

	    @Override
	    public void focusLost(final FocusEvent event) {
		lsnr.focusLost();
	    }
	});
    }

    @Override
    public String getFieldText() {
	return super.getText();
    }

    @Override
    public void setFieldText(final String text) {
	super.setText(text);
    }
}
