package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The color editor's button: ends the editing once setUpColorEditor's chooser has set the cell's color. */
class TableUtilsColorEditorClosure implements ActionListener
{
	private final TableUtils.ColorEditor m_Editor;

	TableUtilsColorEditorClosure(TableUtils.ColorEditor editor)
	{
		m_Editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_Editor.fireEditingStopped();
	}
}
