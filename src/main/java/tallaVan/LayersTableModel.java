/*
 * Exposes the document's layer list as six columns, reading each cell live from the shape space.
 * Listeners on the layer list model and on the current-layer holder turn any change into a full
 * fireTableDataChanged. Edits go straight to the Layer objects, after which changeLayer notifies
 * the list model and markDirty records an undo name. The current-layer column and renaming skip
 * that shared path.
 */
package tallaVan;

import tallaVan.e2.Layer;
import tallaVan.e2.LayerListModel;

import java.awt.Color;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * The document's layers as a table: current, visible, locked, snappable, colour and name.
 */
public class LayersTableModel extends AbstractTableModel
{
	/**
	 * These names are index-aligned with CLASSES and with the column cases in getValueAt and
	 * setValueAt.
	 */
	private static final String[] COLUMNS = { "", "Visible", "Locked", "Snap", "Color", "Name" };
	private static final Class[] CLASSES = { Boolean.class, Boolean.class, Boolean.class, Boolean.class, Color.class, String.class };

	private DraftDocument m_Document;

	public LayersTableModel(DraftDocument document)
	{
		m_Document = document;
		document.getShapeSpace().getLayerListModel().addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e)
			{
				fireTableDataChanged();
			}

			public void intervalRemoved(ListDataEvent e)
			{
				fireTableDataChanged();
			}

			public void contentsChanged(ListDataEvent e)
			{
				fireTableDataChanged();
			}
		});
		document.m_CurrentLayer.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				fireTableDataChanged();
			}
		});
	}

	private Layer getLayer(int row)
	{
		return m_Document.getShapeSpace().getLayers().get(row);
	}

	public int getRowCount()
	{
		return m_Document.getShapeSpace().getLayers().size();
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Class getColumnClass(int column)
	{
		return CLASSES[column];
	}

	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	public Object getValueAt(int row, int column)
	{
		Layer layer = getLayer(row);
		switch (column)
		{
			case 0:
				// This is an identity comparison, so only the one current Layer object shows true.
				return layer == m_Document.getCurrentLayer();
			case 1:
				return layer.isVisible();
			case 2:
				return layer.isLocked();
			case 3:
				return layer.isSnappable();
			case 4:
				// A layer that does not use its colour reports null, which the colour cell shows
				// as empty.
				return layer.getUseColor() ? layer.getColor() : null;
			default:
				return layer.getName();
		}
	}

	public void setValueAt(Object value, int row, int column)
	{
		Layer layer = getLayer(row);
		LayerListModel layers = m_Document.getShapeSpace().getLayerListModel();
		switch (column)
		{
			case 0:
				// Unchecking does nothing, so a layer stays current until another row is checked.
				if (Boolean.TRUE.equals(value))
					m_Document.setCurrentLayer(layer);
				return;
			case 1:
				layer.setVisible(Boolean.TRUE.equals(value));
				break;
			case 2:
				layer.setLocked(Boolean.TRUE.equals(value));
				break;
			case 3:
				// The Snap column reads isSnappable but writes setPickable.
				layer.setPickable(Boolean.TRUE.equals(value));
				break;
			case 4:
				layer.setUseColor(value != null);
				if (value != null)
					layer.setColor((Color) value);
				break;
			default:
				String name = value == null ? "" : value.toString().trim();
				// A blank or unchanged name is ignored without marking the document dirty.
				if (name.length() == 0 || name.equals(layer.getName()))
					return;
				// the current layer is kept by name
				boolean current = layer == m_Document.getCurrentLayer();
				// The current flag is taken before renameLayer, and the same Layer object is made
				// current again afterwards.
				layers.renameLayer(row, name);
				if (current)
					m_Document.setCurrentLayer(layer);
				m_Document.markDirty("Rename Layer");
				return;
		}
		layers.changeLayer(layer);
		m_Document.markDirty("Change Layer");
	}

	/** Moves the layer in row src before row dst. */
	public void moveLayer(int src, int dst)
	{
		m_Document.getShapeSpace().getLayerListModel().moveLayer(src, dst);
		m_Document.markDirty("Move Layer");
	}
}
