/*
 * Dialog backed by a top-level JFrame with a single content panel laid out by MigLayout, so the
 * add hints are MigLayout constraint strings.
 */
package com.tallavan.uikit;

import jApp.Application;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DialogImpl extends JFrame implements Dialog {
	public DialogImpl(String title) {
		super(title);
		m_Panel = new JPanel(new MigLayout(""));
		super.add(m_Panel);
	}
	
	private JPanel m_Panel;
	
	/**
	 * Packing and centering happen only on the first show, so later shows keep the window's
	 * current size and position.
	 */
	private boolean m_FirstTime = true;
	
	public void add(Widget w) {
		m_Panel.add((Component) w);
	}
	public void add(Widget w, String hints) {
		m_Panel.add((Component) w, hints);
	}
	public void showDialog() {
		if (m_FirstTime) {
			pack();
			Application.centerWindow(this);
		}
		m_FirstTime = false;		
		super.setVisible(true);
	}
}
