package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.LineStyle;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JList;

/**
 * Provide a list cell renderer that draws line styles given by name.
 */
public class LineStyleListCellRenderer extends ListCellRendererAdapter
{
	private DraftDocument m_Document;
	private String m_Who;

	/**
	 * The value is a style name. A null value paints nothing, not even the background.
	 */
	public void paint(Graphics2D g2, Object value, boolean isSelected, boolean hasFocus, int col)
   {
		int charheight = 14;
		try {
			LineStyle pen = null;

			if (value!=null) {
				pen = m_Document.getLineStyle((String)value);
				Dimension d = this.getSize();
				g2.setColor(this.getBackground());
				g2.fillRect(0,0,d.width,d.height);
				if (pen!=null) {
					g2.setColor(this.getForeground());
					// The sample is always 100 pixels wide, whatever the cell width.
					pen.drawSample(g2,new Rectangle(0,0,100,this.getHeight()),isSelected);
				}
				else
				{
					// Unknown style: draw its name
					g2.setColor(this.getForeground());
					g2.drawString(value.toString(),5,charheight);
				}
			}
		} catch (Exception e) {
			System.err.println("LineStyleListCellRenderer: who='"+m_Who+"' caused exception "+e);
		}
	}

	public LineStyleListCellRenderer(
		final DraftDocument document, final String who
	) {
		super();

		m_Document = document;
		m_Who = who;
	}

	public Component getListCellRendererComponent (
		JList list,
		Object value,              // value to display
		int index,                 // cell index
		boolean isSelected,        // is the cell selected
		boolean cellHasFocus)      // the list and the cell have the focus
	{
		if (index>=0) {
			// The tool tip is set on the whole list from the entry under the index. Index -1
			// leaves it unchanged.
			list.setToolTipText(list.getModel().getElementAt(index).toString());
		} 
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
