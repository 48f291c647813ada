/*
 * Edits the document's user coordinate systems in a table through a PropertyEditor. showDialog
 * loads a shallow copy of the document's list into m_Systems, which the inner TableModel reads and
 * changes row by row. Before changing a row, each cell edit replaces that row with a clone, so
 * systems still shared with the document's list are left as they were. On OK the edited list is
 * written back to the document variable, a current coordinate system is chosen, and the document
 * is regenerated; otherwise m_Systems is simply replaced on the next showDialog.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.e2.CoordinateSystem;

import java.util.Collections;
import java.util.LinkedList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Settings > Coordinate Systems...: edits the user coordinate systems of the
 * document. The changes are made on a copy of the list and kept on OK.
 */
public final class CoordinateSystemDialog extends ModalDialog
{
	private DraftDocument document;

	/**
	 * Rows of the table, replaced by a fresh copy on each showDialog.
	 */
	private LinkedList<CoordinateSystem> m_Systems = new LinkedList<CoordinateSystem>();

	private JTable table;

	/**
	 * Nine columns; the case numbers in getValueAt and setValueAt have to follow the order of the
	 * titles and classes given here.
	 */
	private class TableModel extends ColumnsTableModel
	{
		TableModel()
		{
			super(new String[] { "Name", "Origin X", "Origin Y", "Rotation", "Paper Size", "Paper Unit", "World Size", "World Unit", "Y Axis Down" },
					new Class[] { String.class, Double.class, Double.class, Double.class, Double.class, String.class, Double.class, String.class, Boolean.class });
		}

		public void addRow(int i)
		{
			// With no rows a default system is created; otherwise the system at row i is cloned
			// and inserted at i, pushing the original down one row.
			CoordinateSystem ucs = m_Systems.isEmpty() ? new CoordinateSystem() : (CoordinateSystem) m_Systems.get(i).clone();
			// Searches for a free name starting at size + 1: with UCS-1 and UCS-3 present, n
			// starts at 3, which is taken, so the new row is named UCS-4.
			int n = m_Systems.size() + 1;
			while (find("UCS-" + n) != null)
				n++;
			ucs.setName("UCS-" + n);
			m_Systems.add(i, ucs);
		}

		public boolean canRemove(JTable table)
		{
			// At least one system must stay, because showDialog's OK path reads a row from
			// m_Systems.
			return table.getSelectedRow() >= 0 && m_Systems.size() > 1;
		}

		public void removeRow(int i)
		{
			m_Systems.remove(i);
		}

		public void swapRows(int i, int j)
		{
			Collections.swap(m_Systems, i, j);
		}

		public int getRowCount()
		{
			return m_Systems.size();
		}

		public Object getValueAt(int row, int col)
		{
			CoordinateSystem ucs = m_Systems.get(row);
			// Origins are shown in the document's preferred length unit and the rotation in its
			// preferred angle unit, while paper and world sizes are shown as stored, with their
			// units given by name.
			Unit unit = document.getPreferredUnit();
			switch (col)
			{
				case 0: return ucs.getName();
				case 1: return Double.valueOf(unit.convertTo(ucs.getOrigin().x));
				case 2: return Double.valueOf(unit.convertTo(ucs.getOrigin().y));
				case 3: return Double.valueOf(document.getPreferredAngleUnit().convertTo(ucs.getRotation()));
				case 4: return Double.valueOf(ucs.getPaperDim());
				case 5: return ucs.getPaperUnit().getName();
				case 6: return Double.valueOf(ucs.getWorldDim());
				case 7: return ucs.getWorldUnit().getName();
				// The check box is ticked for a left-handed system, that is, when the Y axis
				// points down.
				case 8: return Boolean.valueOf(ucs.getHandedness() == CoordinateSystem.LEFT_HANDED);
			}
			return null;
		}

		public void setValueAt(Object value, int row, int col)
		{
			// the copy keeps the document's coordinate system unchanged until OK
			CoordinateSystem ucs = (CoordinateSystem) m_Systems.get(row).clone();
			m_Systems.set(row, ucs);
			// Each conversion here reverses the matching one in getValueAt, so a value typed in
			// the preferred unit is stored in the same form it was read from.
			Unit unit = document.getPreferredUnit();
			Point2d origin = ucs.getOrigin();
			switch (col)
			{
				case 0: ucs.setName((String) value); break;
				case 1: origin.x = unit.convertFrom((Double) value); ucs.setOrigin(origin); break;
				case 2: origin.y = unit.convertFrom((Double) value); ucs.setOrigin(origin); break;
				case 3: ucs.setRotation(document.getPreferredAngleUnit().convertFrom((Double) value)); break;
				case 4: ucs.setPaperDim((Double) value); break;
				// Columns 5 and 7 get their text from combo boxes that list only the names of MM
				// and INCH, which Unit.getUnit turns back into units.
				case 5: ucs.setPaperUnit(Unit.getUnit((String) value)); break;
				case 6: ucs.setWorldDim((Double) value); break;
				case 7: ucs.setWorldUnit(Unit.getUnit((String) value)); break;
				case 8: ucs.setHandedness(((Boolean) value).booleanValue() ? CoordinateSystem.LEFT_HANDED : CoordinateSystem.RIGHT_HANDED); break;
			}
			fireTableCellUpdated(row, col);
		}
	}

	public CoordinateSystemDialog(DraftDocument doc)
	{
		super(doc, "Coordinate Systems");
		document = doc;

		// The editor wraps the model and supplies both the table and the panel holding it.
		PropertyEditor editor = new PropertyEditor(new TableModel());
		table = editor.getTable();
		TableUtils.minimizeWidths(table);
		// Columns 1 to 6 except 5 (origin X, origin Y, rotation, paper size and world size) get a
		// numeric editor with the "0.00" pattern.
		for (int col = 1; col <= 6; col++)
			if (col != 5)
				TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(col), "0.00");
		// The two unit columns each get their own combo box built from the same two unit names.
		String units[] = { Unit.MM.getName(), Unit.INCH.getName() };
		table.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(new JComboBox(units)));
		table.getColumnModel().getColumn(7).setCellEditor(new DefaultCellEditor(new JComboBox(units)));
		TableUtils.optimizeWidths(table);

		JPanel topbox = PartFactory.createVerticalBox();
		JPanel frame = PartFactory.createVerticalBox("User Coordinate Systems");
		frame.add(editor.getPanel());
		topbox.add(frame);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	/**
	 * Exact-name linear search of the working list; addRow uses it to find free names, and
	 * showDialog uses it to see whether the document's selected name still exists.
	 */
	private CoordinateSystem find(String name)
	{
		for (CoordinateSystem ucs : m_Systems)
			if (ucs.getName().equals(name))
				return ucs;
		return null;
	}

	public int showDialog()
	{
		LinkedList<CoordinateSystem> systems = (LinkedList<CoordinateSystem>) document.getCoordinateSystemsVariable().getValue();
		// LinkedList.clone copies only the list, so its elements are the document's own systems;
		// this is why setValueAt clones a row before changing it.
		m_Systems = (LinkedList<CoordinateSystem>) systems.clone();
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
		// The index in the unchanged list serves as a fallback position when the selected system
		// has been removed.
		int current = systems.indexOf(document.getCoordinateSystem());

		int r = super.showDialog();
		if (r == OK_OPTION)
		{
			// A selected row wins; otherwise the document's system changes only when its name is
			// no longer in the list. In that case the old index is clamped into range: with
			// current 3 and two systems left, row 1 is chosen, and with current -1, row 0.
			int row = table.getSelectedRow();
			document.getCoordinateSystemsVariable().setValue(m_Systems);
			if (row >= 0)
				document.setCoordinateSystem(m_Systems.get(row));
			else if (find((String) document.m_SelectedCoordinateSystem.getValue()) == null)
				document.setCoordinateSystem(m_Systems.get(Math.max(0, Math.min(current, m_Systems.size() - 1))));
			document.causeRegen();
		}
		return r;
	}
}
