/*
 * Plain Swing JLabel exposed through the Label interface.
 */
package com.tallavan.uikit;

import javax.swing.JLabel;

class LabelImpl extends JLabel implements Label {
	public LabelImpl(String text) {
		super(text);
	}
}
