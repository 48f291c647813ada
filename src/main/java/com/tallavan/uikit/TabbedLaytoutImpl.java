/*
 * Adapts a Swing tabbed pane to the TabbedLayout interface by casting widgets to Swing components,
 * and forwards the pane's change events to every registered TabListener.
 */
package com.tallavan.uikit;

import java.awt.Component;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * implements TabbedLayout; Swing implementation on a tabbed layout
 */
class TabbedLaytoutImpl extends JTabbedPane implements TabbedLayout {

    public TabbedLaytoutImpl() {

    }

    public LinkedList<TabbedLayout.TabListener> m_Listeners = new LinkedList<TabbedLayout.TabListener>();

    @Override
    public void addTab(String title, Widget w) {
	// The cast requires every tab widget to be a JComponent.
	super.addTab(title, (JComponent) w);
    }

    @Override
    public Widget getSelectedTab() {
	return (Widget) getSelectedComponent();
    }

    @Override
    public Widget getTab(int i) {
	return (Widget) getComponentAt(i);
    }

    public void setTitle(String title) {

    }

    public void remove(Widget w) {
	remove((Component) w);
    }

    @Override
    public void addTabListener(final TabbedLayout.TabListener lsnr) {
	// Only the first registration installs the Swing ChangeListener; it loops over the shared
	// list, so later listeners are notified without another Swing listener.
	m_Listeners.add(lsnr);
	if (m_Listeners.size() > 1) {
	    return;
	}
	super.addChangeListener(new javax.swing.event.ChangeListener() {
	    @Override
	    public void stateChanged(javax.swing.event.ChangeEvent e) {
		for (TabbedLayout.TabListener listener : m_Listeners) {
		    listener.tabChanged(TabbedLaytoutImpl.this);
		}
	    }
	});

    }

    @Override
    public void setSelectedTab(Widget widget) {
	// The widget must already be a tab of this pane; Swing rejects others.
	setSelectedComponent((Component) widget);
    }

    @Override
    public void removeTab(Widget w) {
	super.remove((Component) w);
    }

    public void add(Widget w, String... constraints) {

    }
}
