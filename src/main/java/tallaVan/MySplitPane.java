/*
 * A package-private JSplitPane that only passes orientation and both child components to its
 * superclass.
 */
package tallaVan;

import java.awt.Component;

import javax.swing.JSplitPane;

class MySplitPane extends JSplitPane {
	MySplitPane(int o, Component thisPanel, Component newPanel) {
		super(o, thisPanel, newPanel);
	}
}
