package tallaVan.dialogs;

import jApp.PropertyEditor;

/**
 * The table model of the list dialogs: fixed column titles and classes, every cell editable.
 */
abstract class ColumnsTableModel extends PropertyEditor.TableModel
{
	private String m_Titles[];

	private Class m_Classes[];

	ColumnsTableModel(String titles[], Class classes[])
	{
		m_Titles = titles;
		m_Classes = classes;
	}

	public int getColumnCount()
	{
		return m_Titles.length;
	}

	public String getColumnName(int col)
	{
		return m_Titles[col];
	}

	public Class getColumnClass(int col)
	{
		return m_Classes[col];
	}

	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
}
