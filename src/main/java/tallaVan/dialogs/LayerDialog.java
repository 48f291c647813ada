/*
 * Shows the layers of the document's shape space as table rows, one column per layer setting, and
 * writes each edit straight to the Layer objects. Because edits are not reversible here, only an
 * OK button is offered. The inner TableModel hands adding and removing to the dialog's addRow and
 * removeRow, which keep the table and the dirty flag in step. Removal is guarded by isRemovable,
 * which walks the shape tree recursively looking for any shape on the layer.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;

import tallaVan.DraftDocument;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Settings > Layers...: edits the layers of the document. Like the Layers tool
 * bar, which adds and removes layers through it, it works on the layers directly.
 */
public final class LayerDialog extends ModalDialog
{
	private DraftDocument document;

	/**
	 * The model reads through getSpace on every call, so it always shows the document's current
	 * shape space.
	 */
	private TableModel m_Model = new TableModel();

	private class TableModel extends ColumnsTableModel
	{
		TableModel()
		{
			super(new String[] { "Name", "Visible", "Printable", "Locked", "Snap", "Use Color", "Color" },
					new Class[] { String.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, Color.class });
		}

		public void addRow(int i)
		{
			LayerDialog.this.addRow(i);
		}

		public boolean canRemove(JTable table)
		{
			int row = table.getSelectedRow();
			// With no selection getSelectedRow gives -1, which yields false.
			return row >= 0 && isRemovable(getSpace().getLayer(row));
		}

		public void removeRow(int i)
		{
			LayerDialog.this.removeRow(i);
		}

		public void swapRows(int i, int j)
		{
			// Reordering changes the document, so it is marked dirty like every other edit.
			getSpace().getLayerListModel().swapLayers(i, j);
			document.markDirty();
		}

		public int getRowCount()
		{
			// With no shape space the table has no rows.
			return getSpace() == null ? 0 : getSpace().getNumberOfLayers();
		}

		public Object getValueAt(int row, int col)
		{
			Layer layer = getSpace().getLayer(row);
			switch (col)
			{
				case 0: return layer.getName();
				case 1: return Boolean.valueOf(layer.isVisible());
				case 2: return Boolean.valueOf(layer.isPrintable());
				case 3: return Boolean.valueOf(layer.isLocked());
				case 4: return Boolean.valueOf(layer.isSnappable());
				case 5: return Boolean.valueOf(layer.getUseColor());
				case 6: return layer.getColor();
			}
			return null;
		}

		public void setValueAt(Object value, int row, int col)
		{
			Layer layer = getSpace().getLayer(row);
			switch (col)
			{
				case 0:
					// A blank or whitespace-only name returns before any update, dirty mark or
					// repaint.
					if (((String) value).trim().length() == 0) // an empty name is not taken, as in LayersTableModel
						return;
					// Whether the layer is current is checked before the rename, and the same
					// Layer object is set as current again afterwards.
					boolean current = layer == document.getCurrentLayer();
					getSpace().getLayerListModel().renameLayer(row, (String) value);
					if (current)
						document.setCurrentLayer(layer);
					break;
				case 1: layer.setVisible(((Boolean) value).booleanValue()); break;
				case 2: layer.setPrintable(((Boolean) value).booleanValue()); break;
				case 3: layer.setLocked(((Boolean) value).booleanValue()); break;
				case 4: layer.setPickable(((Boolean) value).booleanValue()); break;
				case 5: layer.setUseColor(((Boolean) value).booleanValue()); break;
				case 6: layer.setColor((Color) value); break;
			}
			// Every column edit, including a rename, notifies the list model of the change, marks
			// the document dirty and repaints the cell.
			getSpace().getLayerListModel().changeLayer(layer);
			document.markDirty();
			fireTableCellUpdated(row, col);
		}
	}

	public LayerDialog(DraftDocument doc)
	{
		super(doc, "Layers");
		document = doc;

		PropertyEditor editor = new PropertyEditor(m_Model);
		JTable table = editor.getTable();
		TableUtils.minimizeWidths(table);
		// Column 6 is the Color column. Widths are minimised before the editor is set up and
		// optimised afterwards.
		TableUtils.setUpColorEditor(table.getColumnModel().getColumn(6));
		TableUtils.optimizeWidths(table);

		JPanel topbox = PartFactory.createVerticalBox();
		JPanel frame = PartFactory.createVerticalBox("Layers");
		frame.add(editor.getPanel());
		topbox.add(frame);
		topbox.add(ModalDialog.createOkPanel(this));
		setContent(topbox);
	}

	private ShapeSpace getSpace()
	{
		return document.getShapeSpace();
	}

	private boolean isRemovable(Layer layer)
	{
		// A layer can be removed only if another layer remains and no shape anywhere in the tree
		// uses it.
		return getSpace().getNumberOfLayers() > 1 && !isUsed(layer, getSpace().getRootGroup());
	}

	private static boolean isUsed(Layer layer, ShapeGroup group)
	{
		// Recursion into nested groups means a shape on the layer at any depth counts. A group
		// whose own layer matches also counts.
		for (DraftShape shape : group)
		{
			if (shape.getLayer() == layer)
				return true;
			if (shape instanceof ShapeGroup && isUsed(layer, (ShapeGroup) shape))
				return true;
		}
		return false;
	}

	public int showDialog()
	{
		// The rows are refreshed before showing because the layers may have changed since the
		// dialog was last open.
		m_Model.fireTableDataChanged();
		return super.showDialog();
	}

	/** Adds a new layer after the last one. */
	public void addRow(int row)
	{
		// The row argument is not used. The search starts at the layer count plus one; with 3
		// layers it tries LAYER-4, then LAYER-5 if that name is taken, and so on.
		int n = getSpace().getNumberOfLayers() + 1;
		while (getSpace().getLayer("LAYER-" + n) != null)
			n++;
		new Layer("LAYER-" + n, getSpace());
		m_Model.fireTableDataChanged();
		document.markDirty();
	}

	/** Removes the layer of the row; the last layer and layers holding shapes stay. */
	public void removeRow(int row)
	{
		// A negative row, meaning no selection, does nothing.
		if (row < 0)
			return;
		Layer layer = getSpace().getLayer(row);
		if (!isRemovable(layer))
		{
			document.showWarningMessage("Layer '" + layer.getName() + "' can't be removed: it holds shapes or it is the only layer.", "Remove Layer");
			return;
		}
		getSpace().getLayerListModel().removeLayer(layer);
		// If the document is left without a current layer, the first layer becomes current.
		// isRemovable has ensured that at least one layer remains.
		if (document.getCurrentLayer() == null)
			document.setCurrentLayer(getSpace().getLayer(0));
		m_Model.fireTableDataChanged();
		document.markDirty();
	}
}
