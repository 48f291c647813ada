/*
 * Builds a popup of check box items, one per line style in the lineStyles variable, each showing a
 * 200 by 18 sample of its style as its icon. Choosing an item stores that LineStyle in
 * selectedLineStyle. An item's check mark is set when its style name equals the selected
 * variable's string value. The menu and each item are each paired with a variable through a
 * Connector.
 */
package tallaVan;

import jApp.Connector;
import jApp.Variable;

import tallaVan.e2.LineStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LineStylePopupMenu
extends JPopupMenu
implements ChangeListener
{
	private static final int MENU_WIDTH = 200;
	private Variable lineStyles;
	private Variable selectedLineStyle;

	public LineStylePopupMenu(Variable _selectedLineStyle, Variable _lineStyles) {
		lineStyles = _lineStyles;
		selectedLineStyle = _selectedLineStyle;
		// Builds the items right away instead of waiting for a change from the lineStyles
		// variable.
		stateChanged(new ChangeEvent(this));
		Connector connector = new Connector(this,lineStyles);
		connector.componentShown(null);// Fake this
		// Width is fixed at MENU_WIDTH; the height comes from the superclass's preferred size,
		// computed after the items were added.
		setPreferredSize(new Dimension(MENU_WIDTH,super.getPreferredSize().height));
	}
	
	public void stateChanged(ChangeEvent ce)
	{
		// Removes the previous items so a rebuild does not duplicate them.
		removeAll();
		Iterator i = ((LinkedList)lineStyles.getValue()).iterator();
		while (i.hasNext()) {
			final LineStyle lineStyle = (LineStyle)i.next();			
			Icon icon = new Icon() {
				public int getIconHeight() { return 18; }
				public int getIconWidth() { return MENU_WIDTH; }
				public void paintIcon(Component c, Graphics g, int x, int y) { 
					lineStyle.drawSample((Graphics2D)g,new Rectangle(x,y,getIconWidth(),getIconHeight()),false); } 
			};
			JCheckBoxMenuItem item = new JCheckBoxMenuItem() {
				public void stateChanged(ChangeEvent ce) {
					// Compares by name, while the action stores the LineStyle object itself in the
					// variable.
					setState(lineStyle.getName().equals(selectedLineStyle.stringValue()));
				}
			};
			item.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					selectedLineStyle.setValue(lineStyle);
				}
			});
			item.setToolTipText(lineStyle.getName());
			item.setIcon(icon);		
			new Connector(item,selectedLineStyle);
			add(item);
		}
	}
}
