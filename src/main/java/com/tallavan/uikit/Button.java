/*
 * Button contract: click callbacks through ActionListener, plus separate press and release
 * notifications through ButtonListener.
 */
package com.tallavan.uikit;

public interface Button extends Widget {
	public void addActionListener(ActionListener lsnr);
	public void setText(String s);
	
	public static interface ButtonListener {
		public void buttonPressed(Button b);
		public void buttonReleased(Button b);
	}
	public void addButtonListener(ButtonListener lsnr);
}
