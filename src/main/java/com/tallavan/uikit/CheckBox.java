/*
 * Check-box widget contract: text, selection, enabling and a click callback.
 */
package com.tallavan.uikit;

public interface CheckBox extends Widget {
	 public void addActionListener(ActionListener lsnr);
	 public void setSelected(boolean b);
	 public void setText(String s);
	 public void setEnabled(boolean b);
}
