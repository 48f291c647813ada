/*
 * Paints each list cell by hand: it clears the cell to the background, draws an 8-pixel swatch of
 * the named grid's colour when that grid exists and is visible, and writes the name at x 16.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.Grid;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Renders grid names in a list: a swatch of the grid colour and the name.
 */
public class GridListCellRenderer extends ListCellRendererAdapter
{
	private DraftDocument m_Document;

	public GridListCellRenderer(DraftDocument document)
	{
		super();
		m_Document = document;
	}

	public void paint(Graphics2D g2, Object value, boolean isSelected, boolean hasFocus, int index)
	{
		Dimension d = getSize();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, d.width, d.height);
		if (value == null)
			return;
		Grid grid = m_Document.getGrid(value.toString());
		if (grid != null && grid.m_Visible)
		{
			g2.setColor(ColoredImage.colorTransform(grid.getColor()));
			g2.fillRect(3, d.height / 2 - 4, 8, 8);
		}
		g2.setFont(getFont());
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(getForeground());
		// The baseline (height + ascent - descent) / 2 centres the glyph box vertically in the
		// cell.
		g2.drawString(value.toString(), 16, (d.height + fm.getAscent() - fm.getDescent()) / 2);
	}
}
