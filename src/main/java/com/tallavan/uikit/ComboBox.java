/*
 * Combo-box widget contract: the selection is read and set by index, and a callback runs when it
 * fires.
 */
package com.tallavan.uikit;

public interface ComboBox extends Widget {
	public void setSelectedIndex(int ind);
	public int getSelectedIndex();
	public void addActionListener(ActionListener lsnr);
	public void setEnabled(boolean b);
}
