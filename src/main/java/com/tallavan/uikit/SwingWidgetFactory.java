/*
 * Creates the Swing-backed widgets and owns one JFrame whose content setRootWidget replaces and
 * realize shows. It also hands tasks to the Swing event thread, directly or after a daemon Timer
 * fires, and shows an open-file dialog that reports the chosen path.
 */
package com.tallavan.uikit;

import java.awt.Component;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * implements WidgetFactory; Swing implementations for components (buttons,
 * layout, labels, etc.)
 */
public class SwingWidgetFactory implements WidgetFactory {
    @Override
    public Button createButton(
    	String look, 
    	int left, 
    	int top, 
    	int right, 
    	int bottom, 
    	String text) {
	// The four edge values are not used; only look and text reach ButtonImpl.
	return new ButtonImpl(look, text);
    }

    @Override
    public CheckBox createCheckBox(String text) {
	return new CheckBoxImpl(text);
    }

    @Override
    public void setRootWidget(Widget widget) {
	// Clearing first makes the new widget the only content; the cast requires widget to be a
	// Component.
	m_Window.getContentPane().removeAll();
	m_Window.getContentPane().add((Component) widget);
    }

    @Override
    public Layout createLayout(
    	boolean border, 
    	String title,
    	String constraints) {
	return new PanelImpl(border, title, constraints);
    }

    @Override
    public void realize() {
	// pack sizes the frame to its content's preferred sizes, so call this after setRootWidget.
	m_Window.pack();
	m_Window.setVisible(true);
    }

    JFrame m_Window = new JFrame();

    JFileChooser m_FileChooser;

    @Override
    public Label createLabel(String text) {
	return new LabelImpl(text);
    }

    @Override
    public ComboBox craeteComboBox(Object[] items) {
	return new ComboBoxImpl(items);
    }

    @Override
    public ToggleButton createToggleButton(
    	String look, 
    	int left, 
    	int top, 
    	int right, 
    	int bottom,
    	String text) {
	return new ToggleButtonImpl(look, text);
    }

    @Override
    public TextField createTextField(
    	String text, 
    	float size, 
    	int chars, 
    	int lines, 
    	boolean alignRight) {
	return new TextFieldImpl(text, size, chars, lines, alignRight);
    }

    public ComboBox createComboBox(Object[] items) {
	return new ComboBoxImpl(items);
    }

    @Override
    public RadioButton createRadioButton(String text) {
	return new RadioButtonImpl(text);
    }

    @Override
    public TabbedLayout createTabbedLayout() {
	return new TabbedLaytoutImpl();
    }

    @Override
    public CardLayout createCardLayout() {
	return new CardLayoutImpl();
    }

    @Override
    public void schedule(
    	final boolean repeats, 
    	final int delay,
    	final int period, 
    	final Runnable task) {
	// A new daemon Timer per call, so pending tasks do not keep the JVM alive.
	final Timer timer = new Timer(true);

	final TimerTask tt = new TimerTask() {
	    @Override
	    public void run() {
		// A one-shot task cancels its own Timer, ending that timer's thread once it has run.
		if (!repeats) {
		    timer.cancel();
		}
		// The task runs on the event thread, not the timer thread, as Swing widgets expect.
		SwingUtilities.invokeLater(task);
	    }
	};
	if (repeats) {
	    timer.schedule(tt, delay, period);
	} else {
	    timer.schedule(tt, delay);
	}
    }

    @Override
    public void scheduleInEDT(Runnable task) {
	SwingUtilities.invokeLater(task);
    }

    @Override
    public void beep() {
	Toolkit.getDefaultToolkit().beep();
    }

    @Override
    public void getFile(GetFileCallback callback) {
	if (m_FileChooser == null) {
	    m_FileChooser = new JFileChooser();
	}
	final int result = m_FileChooser.showOpenDialog(null);
	// The callback is only called when the user approves; cancel or error returns silently.
	if (result == JFileChooser.APPROVE_OPTION) {
	    callback.onGetFile(m_FileChooser.getSelectedFile().getAbsolutePath());
	}
    }
}
