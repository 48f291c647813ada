/*
 * Builds the layer table over a LayersTableModel, giving the Boolean columns click-to-toggle icon
 * editors and the colour column a chooser editor. The Add and Remove buttons go through the
 * document's layer dialog. Remove is enabled only while a row is selected, and the table data is
 * reloaded whenever this page becomes the selected tab.
 */
package tallaVan;

import jApp.PartFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * The Layers page of the window's side panel: the layer table with Add and Remove buttons.
 */
public class LayersPanel extends JPanel
{
	public LayersPanel(final DraftDocument document, final JTabbedPane tabs)
	{
		super(new BorderLayout());
		final LayersTableModel model = new LayersTableModel(document);
		final JTable table = new JTable(model);
		table.setRowHeight(18);
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Columns 0 to 5 follow the model: current, visible, locked, snap, colour, name. The first
		// two columns have no false icon, so their false cells show empty.
		setEditor(table, 0, new IconCellEditor(PartFactory.loadIcon("pen.gif"), null), 18);
		setEditor(table, 1, new IconCellEditor(PartFactory.loadIcon("eye.gif"), null), 18);
		setEditor(table, 2, new IconCellEditor(PartFactory.loadIcon("locked_true.gif"), PartFactory.loadIcon("locked_false.gif")), 18);
		setEditor(table, 3, new IconCellEditor(PartFactory.loadIcon("pick_true.gif"), PartFactory.loadIcon("pick_false.gif")), 18);
		LayerColorCellEditor color = new LayerColorCellEditor();
		table.getColumnModel().getColumn(4).setCellEditor(color);
		table.getColumnModel().getColumn(4).setCellRenderer(color);
		table.getColumnModel().getColumn(4).setPreferredWidth(40);
		table.getColumnModel().getColumn(5).setPreferredWidth(150);

		JPanel buttons = PartFactory.createHorizontalBox();
		JButton add = new JButton("Add");
		final JButton remove = new JButton("Remove");
		buttons.add(add);
		buttons.add(remove);
		remove.setEnabled(false);

		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				document.m_LayerDialog.addRow(0);
				// the new layer becomes the current one
				int n = document.getShapeSpace().getLayers().size();
				// The last layer in the list is taken as the new one and made current.
				document.setCurrentLayer(document.getShapeSpace().getLayer(n - 1));
			}
		});
		remove.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Selection is single, so this removes the one selected row; the button stays
				// disabled while nothing is selected.
				document.m_LayerDialog.removeRow(table.getSelectedRow());
			}
		});
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				remove.setEnabled(!table.getSelectionModel().isSelectionEmpty());
			}
		});

		// layers may have been changed elsewhere while the page was hidden
		tabs.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// A full refresh is enough here, because the model reads every cell live from the
				// document.
				if (tabs.getSelectedComponent() == LayersPanel.this)
					model.fireTableDataChanged();
			}
		});

		add(buttons, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	private static void setEditor(JTable table, int column, IconCellEditor editor, int width)
	{
		TableColumn c = table.getColumnModel().getColumn(column);
		c.setCellEditor(editor);
		c.setCellRenderer(editor);
		c.setPreferredWidth(width);
	}
}
