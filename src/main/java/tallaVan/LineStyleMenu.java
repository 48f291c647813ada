/*
 * Builds a menu with one item per line style in the document's line styles variable, and rebuilds
 * every item whenever that variable reports a change. Each item paints a sample of its style. When
 * chosen, an item applies its style to every PrimitiveShape in the current selection and then
 * marks the document dirty under the label "Change Line Style".
 */
package tallaVan;

import jApp.Application;

import tallaVan.e2.DraftShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LineStyleMenu
extends JMenu
implements ChangeListener
{
	private DraftDocument document;
	
	class MenuItem extends JMenuItem implements ActionListener {
		LineStyle lineStyle;	
		
		public void actionPerformed(ActionEvent e) {
			ShapeSelection selection = document.getSelection();
			Iterator i = selection.listIterator();
			while (i.hasNext()) {
				DraftShape shape = (DraftShape)i.next();
				if (shape instanceof PrimitiveShape) {
					((PrimitiveShape)shape).setLineStyle(lineStyle);
				}
			}
			// Called once after the loop, even when the selection held no PrimitiveShape; shapes
			// of other types are skipped.
			document.markDirty("Change Line Style");
		}
		
		MenuItem(LineStyle lineStyle) {
			super("ABC");
			this.setPreferredSize(new Dimension(200,18));
			this.lineStyle = lineStyle;
			this.addActionListener(this);
			setToolTipText(lineStyle.getName());
		}
		
		public void paint(Graphics g) {
			super.paint(g);			
			Graphics2D g2 = (Graphics2D)g;			
			String s = lineStyle.getName();			
			FontRenderContext frc = g2.getFontRenderContext();
			Font font = getFont();
			LineMetrics lm = font.getLineMetrics(s,frc);
			Dimension d = this.getSize();			
			int split = (int)(60);
			double x = split+2;
			double y = (d.height+lm.getAscent())/2-1;
			if (isArmed())
				g2.setColor(SystemColor.textHighlight);
			else
				g2.setColor(getBackground());
			// Filling the whole item covers what super.paint drew, including the label text, so
			// only the sample shows; the fill uses the highlight color while the item is armed.
			g2.fillRect(0,0,d.width,d.height);
			g2.setColor(this.getForeground());
			// The sample fills the left 60 pixels of the 200-pixel-wide item.
			lineStyle.drawSample(g2,new Rectangle(0,0,split,d.height),/*focused*/false); 
		}
	}
	
	public void stateChanged(ChangeEvent ch)
	{
		// Old items are cleared first, so each change rebuilds the list instead of appending to
		// it.
		this.removeAll();
		LinkedList lineStyles = (LinkedList)document.getLineStylesVariable().getValue();
		Iterator e = lineStyles.iterator();
		while (e.hasNext()) {
			LineStyle ls = (LineStyle)e.next();
			JComponent item = new MenuItem(ls);
			this.add(item);
		}
	}
		
	public LineStyleMenu(DraftDocument document) {
		super("Change Line Style");
		this.document = document;
		// The constructor itself creates no items; only stateChanged does.
		document.getLineStylesVariable().addChangeListener(this);
		
		this.setIcon(Application.getNullIcon());
	}
}
