package com.tallavan.uikit;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * implements Layout; Swing implementation of a basic panel that can hold other
 * widgets.
 */
class PanelImpl extends JPanel implements Layout {
    public PanelImpl(boolean border, String title, String constraints) {
	super(new MigLayout(constraints));

	// A title takes precedence: when one is given, the bevel border is not applied even if border
	// is true.
	if (title != null) {
	    setBorder(BorderFactory.createTitledBorder(title));
	} else if (border) {
	    setBorder(BorderFactory.createCompoundBorder(
		    BorderFactory.createLoweredBevelBorder(),
		    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}
    }

    /**
     * adds a Widget to the layout
     * 
     * @param w
     * @param constraints
     */
    @Override
    public void add(final Widget w, final String... constraints) {
	// Only the first constraint string is passed to MigLayout and any extra ones are ignored. The
	// widget must be a Swing Component or the cast throws.
	if (constraints != null && constraints.length > 0) {
	    super.add((Component) w, constraints[0]);
	} else {
	    super.add((Component) w);
	}
    }
}
