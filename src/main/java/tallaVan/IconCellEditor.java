/*
 * Acts as both renderer and editor for a Boolean column, with a separate label for each role so
 * that painting other cells leaves the edited cell alone. Editing starts only from a mouse event
 * and ends at once: the editor takes the negated value and schedules stopCellEditing, so one click
 * toggles the value the table stores.
 */
package tallaVan;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean table cell as one of two icons (either may be null); a click flips it.
 */
public class IconCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer
{
	private ImageIcon m_IconTrue;
	private ImageIcon m_IconFalse;
	private JLabel m_Renderer = new JLabel();
	private JLabel m_Editor = new JLabel();
	private boolean m_Value;

	public IconCellEditor(ImageIcon iconTrue, ImageIcon iconFalse)
	{
		m_IconTrue = iconTrue;
		m_IconFalse = iconFalse;
		m_Renderer.setHorizontalAlignment(SwingConstants.CENTER);
		m_Renderer.setOpaque(true);
		m_Editor.setHorizontalAlignment(SwingConstants.CENTER);
		m_Editor.setOpaque(true);
	}

	private JLabel show(JLabel label, JTable table, boolean value, boolean isSelected)
	{
		label.setIcon(value ? m_IconTrue : m_IconFalse);
		label.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return label;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		return show(m_Renderer, table, Boolean.TRUE.equals(value), isSelected);
	}

	public boolean isCellEditable(EventObject e)
	{
		return e instanceof MouseEvent;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// A null or non-Boolean value counts as false and so becomes true.
		m_Value = !Boolean.TRUE.equals(value);
		// invokeLater lets the table install the editor before editing is stopped.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				stopCellEditing();
			}
		});
		return show(m_Editor, table, m_Value, isSelected);
	}

	public Object getCellEditorValue()
	{
		return m_Value;
	}
}
