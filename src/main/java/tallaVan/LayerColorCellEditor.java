/*
 * Acts as both renderer and editor for the colour column, each role with its own Swatch. A mouse
 * click starts editing and shows the old colour, then a modal JColorChooser opens after the table
 * has installed the editor. Choosing a colour ends editing with that colour; closing the chooser
 * cancels and leaves the cell unchanged.
 */
package tallaVan;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a layer's colour (null: the layer has none) as a swatch; a click opens a colour chooser.
 */
public class LayerColorCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
	private Swatch m_Renderer = new Swatch();
	private Swatch m_Editor = new Swatch();
	private Color m_Color;

	private static class Swatch extends JComponent
	{
		Color m_Color;

		Swatch show(JTable table, Object color, boolean isSelected)
		{
			// The value must be a Color or null, since anything else fails the cast.
			m_Color = (Color) color;
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return this;
		}

		protected void paintComponent(Graphics g)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			// A null colour leaves the cell blank; otherwise the colour is drawn as an inset fill
			// with a grey border.
			if (m_Color != null)
			{
				g.setColor(m_Color);
				g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
				g.setColor(Color.GRAY);
				g.drawRect(2, 2, getWidth() - 5, getHeight() - 5);
			}
		}
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return m_Renderer.show(table, value, isSelected);
	}

	public boolean isCellEditable(EventObject e)
	{
		return e instanceof MouseEvent;
	}

	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column)
	{
		m_Color = (Color) value;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// When the layer has no colour yet, the chooser starts at black.
				Color c = JColorChooser.showDialog(table, "Layer Color", m_Color != null ? m_Color : Color.BLACK);
				if (c != null)
				{
					m_Color = c;
					stopCellEditing();
				}
				else
					cancelCellEditing();
			}
		});
		return m_Editor.show(table, value, isSelected);
	}

	public Object getCellEditorValue()
	{
		return m_Color;
	}
}
