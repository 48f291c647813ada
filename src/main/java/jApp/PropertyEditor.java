/*
 * Builds a Swing panel that shows a table of rows next to Add, Remove, Move up and Move down
 * buttons, and delegates every row change to an abstract TableModel. Each button action calls the
 * model hook (addRow, removeRow or swapRows), fires the matching table event, and then reselects
 * the affected row. A selection listener and a model listener both call updateActions, so the
 * buttons' enabled state follows the current selection and row count. The model and the table are
 * shared by the actions and both listeners, and the buttons are only shown when addCells is true.
 */
package jApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class PropertyEditor {
	private JTable m_Table;
	private TableModel m_Model;
	private JPanel m_Panel;
	private JPanel m_Controls;
	private AbstractAction m_AddAction, m_RemoveAction, m_MoveUpAction, m_MoveDownAction;
	/**
	 * When false, createEditor leaves the button column out of the panel, though the actions are
	 * still built and kept updated.
	 */
	private boolean m_AddCells;

	public JTable getTable() { return m_Table; }

	/**
	 * Subclasses override the hooks to change their data. The editor fires the table events itself
	 * after each hook returns, so the hooks need not fire them.
	 */
	public static abstract class TableModel extends AbstractTableModel {
		public boolean canAdd(JTable table) { return true; }
		public void addRow(int selectedRow) { }
		/**
		 * Removal is allowed only when the table has rows and one of them is selected.
		 */
		public boolean canRemove(JTable table) {
			if (table.getRowCount() > 0 && table.getSelectedRow() >= 0)
				return true;
			else
				return false;
		}
		public void removeRow(int removeRow) { }
		public void swapRows(int row0, int row1) { }
	}

	public static JPanel createEditor(TableModel model) {
		PropertyEditor editor = new PropertyEditor(model);
		return editor.getPanel();
	}

	public PropertyEditor(TableModel model) {
		this(model, true);
	}

	public PropertyEditor(TableModel model, boolean addCells) {
		m_AddCells = addCells;
		m_Model = model;
		m_Table = new FocusableTable(m_Model);
		// The panel is built before the row height grows, so the 8-row viewport height is measured
		// with the table's row height at that moment.
		m_Panel = createEditor(8);
		
		// make rows a little taller
		m_Table.setRowHeight(m_Table.getRowHeight() + 2);
	}

	public JPanel getPanel() { return m_Panel; }
	
	/**
	 * A huge maximum width lets the vertical box stretch every button to the column's widest one
	 * while keeping each button's own maximum height.
	 */
	private static void stretchButton(JButton button) {
		Dimension size = new Dimension(button.getMaximumSize());
		size.width = 32767;
		button.setMaximumSize(size);
	}

	private void updateActions() {
		m_AddAction.setEnabled(m_Model.canAdd(m_Table));
		m_RemoveAction.setEnabled(m_Model.canRemove(m_Table));
		m_MoveUpAction.setEnabled(m_Table.getSelectedRow() > 0);
		// Move down needs a row below the selection; with 5 rows it is enabled for indexes up to
		// 3.
		m_MoveDownAction.setEnabled(m_Table.getSelectedRow() < (m_Model.getRowCount()-1));
	}

	private JPanel createEditor(int visibleRows) {
		m_Controls = PartFactory.createVerticalBox();
		
		JButton button = null;
		m_AddAction = new AbstractAction("Add") {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = m_Table.getSelectedRow();
				// With no selection the new row goes at index 0; with row 3 selected, addRow(3) is
				// called and row 3 is then selected.
				if (i < 0) i = 0;
				m_Model.addRow(i);
				m_Model.fireTableRowsInserted(i, i);
				m_Table.setRowSelectionInterval(i, i);
			}
		};
		m_AddAction.setEnabled(m_Model.canAdd(m_Table));
			
		// Remove button
		m_RemoveAction = new AbstractAction("Remove") {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = m_Table.getSelectedRow();
				if (i >= 0) {
					m_Model.removeRow(i);
					m_Model.fireTableRowsDeleted(i, i);
					// Keeps the selection on the row that took the removed one's place, or on the
					// new last row. Removing index 4 of 5 selects index 3, and removing the only
					// row leaves i at -1, so nothing is selected.
					if (i >= m_Model.getRowCount()) {
						i = m_Model.getRowCount() - 1;
					}
					if (i >= 0) {
						m_Table.setRowSelectionInterval(i, i);
					}
				}
			}
		};
		m_RemoveAction.setEnabled(m_Model.canRemove(m_Table));
		
		// Move up button
		m_MoveUpAction = new AbstractAction("", PartFactory.loadIcon(getClass(), "moveuparrow.gif")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = m_Table.getSelectedRow();
				if (i > 0) {
					// Row 2 selected: swapRows(1, 2) runs, both rows are repainted, and the
					// selection follows the moved row to 1.
					--i;
					m_Model.swapRows(i, i+1);
					m_Model.fireTableRowsUpdated(i, i+1);
					m_Table.setRowSelectionInterval(i, i);
				}
			}
		};
		m_MoveUpAction.setEnabled(false);

		// Move down button
		m_MoveDownAction = new AbstractAction("", PartFactory.loadIcon(getClass(), "movedownarrow.gif")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				int i = m_Table.getSelectedRow();
				// Row 2 of 5 selected: swapRows(2, 3) runs and row 3 is selected. The last row
				// cannot move down.
				if (i >= 0 && i < (m_Table.getRowCount()-1)) {
					++i;
					m_Model.swapRows(i-1, i);
					m_Model.fireTableRowsUpdated(i-1, i);
					m_Table.setRowSelectionInterval(i, i);
				}
			}
		};

		if (m_AddCells) {
			m_Controls.add(button = new JButton(m_AddAction));
			stretchButton(button);
			
			m_Controls.add(button = new JButton(m_RemoveAction));
			stretchButton(button);
			
			m_Controls.add(Box.createRigidArea(new Dimension(10, 10)));
			m_Controls.add(button = new JButton(m_MoveUpAction));
			stretchButton(button);
			m_Controls.add(button = new JButton(m_MoveDownAction));
			stretchButton(button);
		}
		
		// Move down starts disabled until there is a selection
		m_MoveDownAction.setEnabled(false);

		m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel selectionModel = m_Table.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are ignored, so the buttons are updated once
				// per final selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				
				updateActions();
			}
			
		});
		
		// Refresh the actions whenever the table changes
		m_Model.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				// Row inserts and deletes change what canAdd, canRemove and move down allow, even
				// when the selected index stays the same.
				updateActions();
			}
			
		});

		m_Controls.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		JScrollPane tablebox = new JScrollPane(m_Table);
		tablebox.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(8, 8, 8, 8), BorderFactory.createLineBorder(Color.black)));
		Dimension d = m_Table.getPreferredScrollableViewportSize();
		// Fixes the visible height to a whole number of rows; the width keeps the table's own
		// preferred value.
		d.height = visibleRows * m_Table.getRowHeight();
		m_Table.setPreferredScrollableViewportSize(d);
		JPanel box = PartFactory.createHorizontalBox();
		box.add(tablebox);
		if (m_AddCells) {
			box.add(m_Controls);
		}

		return box;
	}
}
