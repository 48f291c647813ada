package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/** The color editor's button: picks the cell's new color with a color chooser. */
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
		Color color = JColorChooser.showDialog((Component) e.getSource(), "Choose a Color", m_Editor.m_CurrentColor);
		if (color != null)
			m_Editor.m_CurrentColor = color;
		m_Editor.fireEditingStopped();
	}
}
